/*
 * Displays the logged-in user's avatar, nickname, phone, birthday, expected date and baby count,
 * all read from the preference config. Views and listeners are set up once in onCreate, while
 * initData runs on every onResume, so values changed on the edit page show on return. Tapping the
 * photo opens a full-screen image pager. The top-right icon opens SetPersonInfoActivity with the
 * current values as extras, and logout clears the login state and opens the login screen.
 */
package com.belvirix.activity.more;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.activity.LoginActivity;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.util.UILPathUtil;
import com.belvirix.util.UserUtil;
import com.belvirix.view.RoundImageView;
import com.babyfunlib.bitmap.BitmapManager;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

import java.util.ArrayList;

/**
 * 个人信息页
 * 
 * 
 */
public class PersonInfoActivity extends TXYActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView topBack;
	private ImageView topRight;

	private Button btnLogout;

	private RoundImageView photo;
	private TextView tv_nickname;
	private TextView tv_mobile;
	private TextView tv_Birth;
	private TextView tv_ExpBirth;
	private TextView tv_BabyNo;

	private BitmapManager mBitmapManager;

	/**
	 * Filled by initData and reused in onClick for the image viewer, the edit extras and the
	 * logout write; they stay null until a load runs while the user is logged in.
	 */
	private String headUrl;
	private String nickName;
	private String mobile;
	private String momBirth;
	private String expBirth;
	private int babyNo;
	
	private SmkConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		
		 initView();
		 initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_topedit_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("个人信息");

		btnLogout = (Button) findViewById(R.id.btnLogout);

		photo = (RoundImageView) findViewById(R.id.photo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_Birth = (TextView) findViewById(R.id.tv_Birth);
		tv_ExpBirth = (TextView) findViewById(R.id.tv_ExpBirth);
		tv_BabyNo = (TextView) findViewById(R.id.tv_babyNo);
	}

	private void initData() {

		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		
		// When the login flag is false, nothing is loaded and the views keep their layout text.
		if(mConfig.getBoolean("IS_USER_LOGIN", false)){
			headUrl = mConfig.getString("HEAD_IMAGE", "");
			// A new BitmapManager is created on each resume to load the avatar URL into the round
			// image view.
			mBitmapManager = new BitmapManager();
			mBitmapManager.loadBitmap(this, headUrl, photo);
			
			nickName = mConfig.getString("USER_NICKNAME", "");
			tv_nickname.setText(nickName);

			mobile = mConfig.getString("USER_PHONE", "");
			tv_mobile.setText(mobile);

			momBirth = mConfig.getString("USER_BIRTHDAY", "");
			tv_Birth.setText(momBirth);

			expBirth = mConfig.getString("USER_CONFINEMENT_", "");
			tv_ExpBirth.setText(expBirth);

			// Defaults to 1 when unset, which the branch below shows as the first label.
			babyNo = mConfig.getInt("USER_BABYNO", 1);
			
			// The font is read from the assets folder on every resume and applied to all five text
			// views below.
			Typeface fontFace = Typeface.createFromAsset(getAssets(), "huakang_girl.ttf");
			// 胎数
			if (babyNo <= 1) {
				tv_BabyNo.setText("一胎");
			} else if (babyNo == 2) {
				tv_BabyNo.setText("二胎");
			} else if (babyNo == 3) {
				tv_BabyNo.setText("三胎");
			} else if (babyNo == 4) {
				tv_BabyNo.setText("四胎");
			} else if (babyNo == 5) {
				tv_BabyNo.setText("五胎");
			}else{
				tv_BabyNo.setText("您生的太多了!");
			}
			
			tv_nickname.setTypeface(fontFace);
			tv_mobile.setTypeface(fontFace);
			tv_Birth.setTypeface(fontFace);
			tv_ExpBirth.setTypeface(fontFace);
			tv_BabyNo.setTypeface(fontFace);
			
		}
		
	}

	private void initEvent() {

		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		photo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.photo:
			ArrayList<String> photoList = new ArrayList<String>();
			// The stored URL is converted by UILPathUtil and handed to the pager as a one-item
			// list opened at index 0.
			photoList.add(UILPathUtil.localPathConvert(headUrl));
			imageBrower(0, photoList);
			break;
		// Clears the login info first, then writes the loaded avatar URL back to HEAD_IMAGE, so
		// that key holds this value whatever the clear did to it, and only then opens the login
		// screen.
		case R.id.btnLogout:
			// 清除登陆信息
			UserUtil.clearLoginInfo(this, true);
			// 跳转至登录界面
			mConfig.setString("HEAD_IMAGE", headUrl);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent, true);
			break;
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// Passes every loaded field, with the baby count as an int, so the edit page starts
			// from what is shown here; onResume reloads the config when the user comes back.
			intent.setClass(this, SetPersonInfoActivity.class);
			intent.putExtra("nickName", nickName);
			intent.putExtra("mobile", mobile);
			intent.putExtra("momBirth", momBirth);
			intent.putExtra("expBirth", expBirth);
			intent.putExtra("photo", headUrl);
			intent.putExtra("babyno", babyNo);
			startActivity(intent, false);
			break;
		}
	}
	
	
	/**
	 * Opens ImagePagerActivity with the URL list under image_urls and the start position under
	 * image_index.
	 */
	private void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
