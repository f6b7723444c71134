/*
 * Logs a user in with a mobile number and an SMS verification code. onCreate runs initData,
 * initView and initEvent in that order. initData loads saved preferences and jumps to MainActivity
 * when a login is already stored, and initView reuses that config to show the saved head image.
 * onClick validates the number and starts either SmsTask, which requests a code and starts a
 * 60-second resend countdown, or LoginTask, which saves the returned login data and opens
 * MainActivity. The countdown counter times is shared by the timer task and SmsTask's failure
 * path.
 */
package com.belvirix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.LoginRequest;
import com.belvirix.api.request.RegisterRequest;
import com.belvirix.api.response.LoginResponse;
import com.belvirix.api.response.SmsResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.LoginEntity;
import com.belvirix.util.UserUtil;
import com.belvirix.util.common.MobileUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.RoundImageView;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.app.AppManager;
import com.babyfunlib.bitmap.BitmapManager;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends TXYActivity implements View.OnClickListener {
	private EditText edtMobile, et_smsCode;
	private TextView  tvRegister;
	private Button btnLogin, btn_validation;
	private ImageView ivMobile,ivSmsCode;
	private Timer timer = null;
	private RelativeLayout rl_mobile,rl_smsCode;
	/**
	 * Seconds left before the code button is re-enabled; it is reset to 60 whenever a countdown
	 * ends or a code request fails.
	 */
	private int times = 60;
	private SmkConfig mConfig ;

	private RoundImageView photo;
	private BitmapManager mBitmapManager;
	private String headUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		initData();
		initView();
		initEvent();
		
	}

	private void initData() {
		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		// When a login flag is stored, MainActivity is started, but onCreate still goes on to run
		// initView and initEvent afterwards.
		if(mConfig.getBoolean("IS_USER_LOGIN", false)){
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent,true);
		}
	}

	private void initView() {
		et_smsCode = (EditText) findViewById(R.id.et_smsCode);
		btn_validation = (Button) findViewById(R.id.btn_validation);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(R.string.loginTitle);
		edtMobile = (EditText) findViewById(R.id.et_mobile);
		ivMobile = (ImageView) findViewById(R.id.icon_mobile);
		ivSmsCode = (ImageView) findViewById(R.id.icon_smsCode);
		rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
		rl_smsCode = (RelativeLayout) findViewById(R.id.rl_smsCode);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		photo = (RoundImageView) findViewById(R.id.photo);
		// mConfig must already be loaded by initData at this point. An empty stored URL leaves the
		// photo as the layout set it; otherwise the default head picture serves as the placeholder
		// while the URL loads.
		headUrl = mConfig.getString("HEAD_IMAGE", "");
		if(headUrl != null && !headUrl.equals("")){
			mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.default_headpic));
			mBitmapManager.loadBitmap(LoginActivity.this, headUrl, photo);
		}
	}

	private void initEvent() {
		tvRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btn_validation.setOnClickListener(this);
		
		// Both focus listeners swap the row background and icon between pressed and normal
		// drawables, so the focused field stands out.
		edtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rl_mobile.setBackgroundResource(R.drawable.bg_edittext_pressed_login);
					ivMobile.setBackgroundResource(R.drawable.icon_mobile_p);
				} else {
					rl_mobile.setBackgroundResource(R.drawable.bg_edittext_login);
					ivMobile.setBackgroundResource(R.drawable.icon_mobile);
				}
			}
		});
		
		et_smsCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rl_smsCode.setBackgroundResource(R.drawable.bg_edittext_pressed_login);
					ivSmsCode.setBackgroundResource(R.drawable.icon_sms_p);
				} else {
					rl_smsCode.setBackgroundResource(R.drawable.bg_edittext_login);
					ivSmsCode.setBackgroundResource(R.drawable.icon_sms);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRegister:
			Intent intentRegister = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(intentRegister,false);
			break;
		// Checks run in the order empty number, malformed number, empty code, and each one stops
		// at its toast via break, so LoginTask starts only when all three pass.
		case R.id.btnLogin:
			String mobile = edtMobile.getText().toString().trim();
			String smsCode = et_smsCode.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(LoginActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			
			if(!MobileUtil.isMobileNO(mobile)){
				Toast.makeText(LoginActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
							.show();
				break;
			}
			if (TextUtils.isEmpty(smsCode)) {
				Toast.makeText(LoginActivity.this, "请输入验证码!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			new LoginTask().execute(mobile,smsCode);
			break;
		case R.id.btn_validation:
			String mobile2 = edtMobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile2)) {
				Toast.makeText(LoginActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!MobileUtil.isMobileNO(mobile2)) {
				Toast.makeText(LoginActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The second argument is passed unchanged to RegisterRequest.getSmsCode as its second
			// parameter.
			new SmsTask().execute(mobile2, "1");
			break;
		default:
			break;
		}
	}

	/**
	 * Each tick hops to the UI thread because Timer runs its tasks on a background thread, and
	 * views may only be touched from the UI thread. With times at 60, the first tick shows "59s"
	 * and the sixtieth reaches 0. That tick cancels the timer, restores the button text and
	 * clickability, and resets times to 60.
	 */
	private TimerTask AgainSetTime() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						times--;
						btn_validation.setText(times + "s");
						if (times == 0) {
							timer.cancel();
							btn_validation.setText("重新获取");
							btn_validation.setClickable(true);
							times = 60;
						}
					}
				});
			}
		};
		return task;
	}
	
	@Override
	public void onBackPressed() {
		// Back exits the whole app through AppManager instead of only finishing this screen.
		AppManager.getAppManager().AppExit(this);
	}

	/**
	 * Requests an SMS code for the number in params[0]; the progress dialog shown in onPreExecute
	 * is dismissed in onPostExecute.
	 */
	class SmsTask extends AsyncTask<String, Void, SmsResponse> {
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task is cancelled before doInBackground runs, so onPostExecute
			// never runs and the button stays clickable; progressDialog is still null at this
			// point.
			if (NetUtil.getNetworkState(LoginActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(LoginActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialog(LoginActivity.this,
						"温馨提示", "获取短信验证码...");
			}

		}

		@Override
		protected SmsResponse doInBackground(String... params) {
			return RegisterRequest.getSmsCode(
					params[0], params[1]);
		}

		@Override
		protected void onPostExecute(SmsResponse result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismiss(progressDialog);
				// A true return from handleApiError is taken as success: the button is disabled,
				// and the countdown starts after one second and then ticks every second. A null
				// result does nothing and shows no toast.
				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							LoginActivity.this)) {
						btn_validation.setClickable(false);
						timer = new Timer();
						timer.schedule(AgainSetTime(), 1000, 1000);
						Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					} else {
						// timer is still null if no countdown has run yet; the reset below
						// restores the same state a finished countdown leaves.
						if (timer != null) {
							timer.cancel();
						}
						btn_validation.setClickable(true);
						btn_validation.setText("重新获取");
						times = 60;
						Toast.makeText(LoginActivity.this, "获取验证码失败",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Sends the login request; it follows the same dialog and network-check pattern as SmsTask.
	 */
	class LoginTask extends AsyncTask<String, Void, LoginResponse>{
		private ProgressDialog progressDialog = null;
		@Override
		protected LoginResponse doInBackground(String... params) {
			// Runs on a worker thread; params are the trimmed mobile number and SMS code taken in
			// onClick.
			return LoginRequest.Login2(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// As in SmsTask, cancelling here skips both the request and onPostExecute.
			if (NetUtil.getNetworkState(LoginActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(LoginActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialog(LoginActivity.this,
						"温馨提示", "正在登录...");
			}
		}
		@Override
		protected void onPostExecute(LoginResponse result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismiss(progressDialog);
				// Only a null response shows the failure toast. A non-null response whose error
				// handleApiError does not accept falls through with no further action here.
				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							LoginActivity.this)) {
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						LoginEntity loginEntity = result.getObj();
						UserUtil.saveLoginInfo(LoginActivity.this, loginEntity);
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(intent,true);
					}
				}else{
					Toast.makeText(LoginActivity.this, "登录失败",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
