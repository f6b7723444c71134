/*
 * Lets the user edit their profile: avatar, nickname, mobile number, mother's birthday, due date
 * and whether this is the first or second baby. Current values arrive as Intent extras and prefill
 * the form. Date pickers keep two Calendar fields and their text views in step. The save button
 * checks the input, fills the RegisterModel field and starts UpdateInfoTask, which sends the model
 * off the main thread. On success it stores the returned info locally, tells the static
 * IDetectTabCallback and closes the screen.
 */
package com.belvirix.activity.more;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.RegisterRequest;
import com.belvirix.api.response.UpdateInfoResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.UpdateInfoEntity;
import com.belvirix.interf.IDetectTabCallback;
import com.belvirix.model.RegisterModel;
import com.belvirix.util.UserUtil;
import com.belvirix.util.common.MobileUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.photopicker.Bimp;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.view.PopupWindows;
import com.belvirix.view.RoundImageView;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.bitmap.BitmapManager;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.blankj.utilcode.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 该类用于设置用户个人信息
 *
 */
public class SetPersonInfoActivity extends TXYActivity implements View.OnClickListener {

	private TextView top_title;
	private ImageView topBack;// 返回btn

	private RoundImageView photo;

	private ImageView ivName, ivMobile, ivBirth, ivExpBirth;// 昵称，手机，生日图标
	private ImageView ivFirstBrith, ivSecondBirth;// 1Stbb， 2ndbb
	private RelativeLayout rl_name, rl_mobile, rl_brith, rl_expbirth;// 昵称rl,
																		// 手机rl,生日rl

	private EditText et_name, et_mobile;// 昵称， 手机
	private TextView et_birth, et_expbirth;// 生日,预产期
	private Button btnRegister;// 保存修改

	/**
	 * Picker state for the two dates; the save checks read these calendars, not the text views,
	 * and the matching picker listener updates each calendar together with its text.
	 */
	private Calendar canlendarMyBirth, calendarExptDay;// 出生日期，预产期

	private String headUrl;// 头像Url
	private String mobile, nickName;// 手机号码，昵称
	private String momBirth, expBirth;// 母亲生日，预产期
	/**
	 * Baby number from the Intent, 1 by default; initData treats any value other than 1 as the
	 * second baby.
	 */
	private int babyNo;// 婴儿编号(1 or 2)
	private SmkConfig mConfig;
	private BitmapManager mBitmapManager;

	/**
	 * 注册模型，昵称、生日等信息包装在这个模型对象中。
	 */
	private RegisterModel model = new RegisterModel();// 注册模型
	/**
	 * Drives the two radio-style images; only the values 1 and 2 reach the model, chosen from this
	 * flag at save time.
	 */
	private boolean isFirstBabyChecked = true;// 第一个宝宝已选中
	private View bottom;// 选择头像拍照或相册
	/**
	 * Set by onActivityResult once ImageBoss holds at least one selected image; only then is an
	 * avatar attached to the update.
	 */
	private boolean isPhotoReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinfo);

		// initData must run before initEvent, because initEvent parses momBirth and expBirth to
		// seed the date pickers.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageBoss state is static and used through class fields, so it is reset here, when this
		// screen is destroyed.
		ImageBoss.resetImgData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("修改个人信息");

		ivName = (ImageView) findViewById(R.id.icon_name);
		ivMobile = (ImageView) findViewById(R.id.icon_mobile);
		ivBirth = (ImageView) findViewById(R.id.icon_birth);
		ivExpBirth = (ImageView) findViewById(R.id.icon_expbirth);

		ivFirstBrith = (ImageView) findViewById(R.id.iv_1stbb);
		ivSecondBirth = (ImageView) findViewById(R.id.iv_2ndbb);

		btnRegister = (Button) findViewById(R.id.btnRegister);

		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_birth = (TextView) findViewById(R.id.et_birth);
		et_expbirth = (TextView) findViewById(R.id.et_expbirth);

		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
		rl_brith = (RelativeLayout) findViewById(R.id.rl_brith);
		rl_expbirth = (RelativeLayout) findViewById(R.id.rl_expbirth);

		photo = (RoundImageView) findViewById(R.id.photo);

		// PopupWindow相关
		bottom = findViewById(R.id.bottom);
	}

	/**
	 * 初始化监听事件（含时间选择器）
	 */
	private void initEvent() {
		topBack.setOnClickListener(this);
		photo.setOnClickListener(this);
		// Returning false leaves the long press unconsumed, so the tap handler can still run on
		// release.
		photo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// Swaps the row background and icon between pressed and normal drawables as focus enters
		// or leaves the field.
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rl_name.setBackgroundResource(R.drawable.bg_edittext_pressed);
					ivName.setBackgroundResource(R.drawable.icon_name_p);
				} else {
					rl_name.setBackgroundResource(R.drawable.bg_edittext);
					ivName.setBackgroundResource(R.drawable.icon_name);
				}
			}
		});

		et_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rl_mobile
							.setBackgroundResource(R.drawable.bg_edittext_pressed);
					ivMobile.setBackgroundResource(R.drawable.icon_mobile_p);
				} else {
					rl_mobile.setBackgroundResource(R.drawable.bg_edittext);
					ivMobile.setBackgroundResource(R.drawable.icon_mobile);
				}
			}
		});

		// 生日选择
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		canlendarMyBirth = Calendar.getInstance();
		// If the passed birthday does not match yyyy-MM-dd, the ParseException is only printed and
		// the calendar stays at the current time.
		try {
			Date dateMomBirth = sdf.parse(momBirth);
			canlendarMyBirth.setTime(dateMomBirth);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The picker's start date is captured once here, so each time it opens it starts at this
		// date, not at the last date picked.
		int monYear = canlendarMyBirth.get(Calendar.YEAR);
		int monMonth = canlendarMyBirth.get(Calendar.MONTH);
		final int monDay = canlendarMyBirth.get(Calendar.DATE);
		et_birth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePicker = new DatePickerDialog(
						SetPersonInfoActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								canlendarMyBirth.set(year, monthOfYear,
										dayOfMonth);
								String strMonth = null;
								// DatePicker months are zero-based; for example month 2 and day 5
								// are padded to "-03-05", matching the yyyy-MM-dd format parsed
								// above.
								int realMonth = monthOfYear + 1;
								if (realMonth < 10) {
									strMonth = "0" + realMonth;
								} else {
									strMonth = "" + realMonth;
								}
								String strDate = null;
								if (dayOfMonth < 10) {
									strDate = year + "-" + strMonth + "-0"
											+ dayOfMonth;
								} else {
									strDate = year + "-" + strMonth + "-"
											+ dayOfMonth;
								}
								et_birth.setText(strDate);
							}
						}, monYear, monMonth, monDay);
				datePicker.setTitle("选择您的出生日期");
				datePicker.show();
			}
		});

		// 预产期选择
		calendarExptDay = Calendar.getInstance();
		// Same fallback as the birthday: an unparsable due date leaves this calendar at the
		// current time.
		try {
			Date dateExptBirth = sdf.parse(expBirth);
			calendarExptDay.setTime(dateExptBirth);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int exptYear = calendarExptDay.get(Calendar.YEAR);
		int exptMonth = calendarExptDay.get(Calendar.MONTH);
		final int exptDay = calendarExptDay.get(Calendar.DATE);
		et_expbirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePicker = new DatePickerDialog(
						SetPersonInfoActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								calendarExptDay.set(year, monthOfYear,
										dayOfMonth);
								String strMonth = null;
								int realMonth = monthOfYear + 1;
								if (realMonth < 10) {
									strMonth = "0" + realMonth;
								} else {
									strMonth = "" + realMonth;
								}
								String strDate = null;
								if (dayOfMonth < 10) {
									strDate = year + "-" + strMonth + "-0"
											+ dayOfMonth;
								} else {
									strDate = year + "-" + strMonth + "-"
											+ dayOfMonth;
								}
								et_expbirth.setText(strDate);
							}
						}, exptYear, exptMonth, exptDay);
				datePicker.setTitle("选择您的预产日期");
				datePicker.show();
			}
		});

		ivFirstBrith.setOnClickListener(this);
		ivSecondBirth.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		headUrl = intent.getStringExtra("photo");
		nickName = intent.getStringExtra("nickName");
		mobile = intent.getStringExtra("mobile");
		momBirth = intent.getStringExtra("momBirth");
		expBirth = intent.getStringExtra("expBirth");
		babyNo = intent.getIntExtra("babyno", 1);

		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		// The form is prefilled and the avatar loaded only when the preference config reports it
		// loaded; otherwise the fields stay blank and mBitmapManager stays null.
		if (mConfig.isLoadConfig()) {

			mBitmapManager=new BitmapManager();
			mBitmapManager.loadBitmap(this, headUrl, photo);
			et_name.setText(nickName);
			et_mobile.setText(mobile);
			et_birth.setText(momBirth);
			et_expbirth.setText(expBirth);
			if (babyNo == 1) {
				ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_checked);
				ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_unchecked);
				isFirstBabyChecked = true;
			} else {
				ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_unchecked);
				ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_checked);
				isFirstBabyChecked = false;
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.photo://用户头像
				// ImageBoss.IS_NEED_CROP is set before the picker popup opens, so the chosen image
				// is cropped; the popup is anchored on the bottom view.
				if(checkReadFilePermission()){
					ImageBoss.IS_NEED_CROP =true;
					new PopupWindows(SetPersonInfoActivity.this, bottom);
				}else{
					ToastUtils.showShort("请在设置中权限管理设置\"读写手机存储\"为允许！");
				}
				break;
			case R.id.iv_1stbb:
				// Only acts when the state actually changes, so repeated taps on the selected
				// option do nothing.
				if (!isFirstBabyChecked) {
					ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_checked);
					ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_unchecked);
					isFirstBabyChecked = true;
				}
				break;
			case R.id.iv_2ndbb:
				if (isFirstBabyChecked) {
					ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_unchecked);
					ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_checked);
					isFirstBabyChecked = false;
				}
				break;
			case R.id.btnRegister:// 保存修改按钮

				// Each check below stops at the first failure with a toast; break leaves the
				// switch without sending anything.
				String nickName = et_name.getText().toString().trim();
				String mobile = et_mobile.getText().toString().trim();
				String birth = et_birth.getText().toString().trim();
				String expbirth = et_expbirth.getText().toString().trim();

				if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(SetPersonInfoActivity.this, "请输入昵称!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(SetPersonInfoActivity.this,
							"请输入手机号码!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (!MobileUtil.isMobileNO(mobile)) {
					Toast.makeText(SetPersonInfoActivity.this,
							"请输入正确的手机号码!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(birth)) {
					Toast.makeText(SetPersonInfoActivity.this,
							"请选择妈妈生日!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// 当前年
				int yearNow = Calendar.getInstance().get(
						Calendar.YEAR);
				int birthYear = canlendarMyBirth
						.get(Calendar.YEAR);
				// The age checks leave only a year difference of 16 to 45 inclusive, from years
				// alone; for example, a difference of 46 fails here, 15 fails the next check and a
				// negative value the one after.
				if (yearNow - birthYear > 45) {
					Toast.makeText(SetPersonInfoActivity.this,
							"这么大年龄还能生孩子吗!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (yearNow - birthYear >= 0
						&& yearNow - birthYear < 16) {
					Toast.makeText(SetPersonInfoActivity.this,
							"年纪轻轻就怀孕了不好吧!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (yearNow - birthYear < 0) {
					Toast.makeText(SetPersonInfoActivity.this,
							"你确定你现在还没出生吗？",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(expbirth)) {
					Toast.makeText(SetPersonInfoActivity.this,
							"请选择预产期!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// 当前月 (0代表1月)
				int monthNow = Calendar.getInstance().get(
						Calendar.MONTH) + 1;
				// 当前日
				int dayNow = Calendar.getInstance().get(
						Calendar.DATE);
				// 预产期 年，月，日
				int exptYear = calendarExptDay
						.get(Calendar.YEAR);
				int exptMonth = calendarExptDay
						.get(Calendar.MONTH) + 1;
				int exptDay = calendarExptDay
						.get(Calendar.DATE);
				// Rejects a due date before today by comparing year, then month, then day; a due
				// date of today passes.
				if (exptYear < yearNow || (exptYear == yearNow && exptMonth < monthNow)
						|| (exptYear == yearNow && exptMonth == monthNow && exptDay < dayNow)
						) {
					Toast.makeText(SetPersonInfoActivity.this,
							"预产期不能早于当前日期!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Counts whole months between now and the due date, ignoring days: with current
				// month 3, a due date in month 1 of next year gives 12 + 1 - 3 = 10 and passes,
				// while month 2 gives 11 and is rejected.
				if (exptYear >= yearNow && ((exptYear - yearNow) * 12 + exptMonth - monthNow) > 10) {
					Toast.makeText(SetPersonInfoActivity.this,
							"预产期不能在当前日期10个月以后!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// 将注册所有项整理到model中
				if (isFirstBabyChecked) {
					model.setBabyno(1);
				} else {
					model.setBabyno(2);
				}
				// The model receives dates in the yyyy年MM月dd日 pattern, not the yyyy-MM-dd pattern
				// shown in the form.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy年MM月dd日", Locale.CHINA);
				if (canlendarMyBirth != null) {
					birth = format.format(canlendarMyBirth
							.getTime());
				}
				if (calendarExptDay != null) {
					expbirth = format.format(calendarExptDay.getTime());
				}

				// userid is inherited, not declared in this class.
				model.setUserid(userid);
				model.setBirthday(birth);
				model.setDuedate(expbirth);
				model.setMobileno(mobile);
				model.setNickname(nickName);
				// The last entry of the shared selection list is taken as the newest pick.
				if (isPhotoReady) {
					int listSize = ImageBoss.selectedImgUrlList.size();
					if (listSize > 0) {
						String imgPath = ImageBoss.selectedImgUrlList
								.get(listSize - 1);
						List<byte[]> byteList = new ArrayList<byte[]>();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						try {
							Bitmap imgMap = Bimp
									.getCompressedBigBmp(
											SetPersonInfoActivity.this,
											imgPath);
							// The bitmap is JPEG-encoded at quality 100 into one byte array; if
							// decoding or encoding throws, or memory runs out, the list stays
							// empty and is still set on the model.
							imgMap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos);
							byteList.add(baos.toByteArray());
							imgMap.recycle();
							baos.flush();
							baos.close();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						model.setImageByteList(byteList);
					}
				}
				// No arguments are passed; the task reads the outer model field directly.
				new UpdateInfoTask().execute();
				break;
			case R.id.top_left:
				finishActivity();
				break;
			default:
				break;
		}
	}

	/******************************************
	 * 修改用户信息任务
	 * 
	 */
	class UpdateInfoTask extends AsyncTask<RegisterModel, Void, UpdateInfoResponse> {

		private ProgressDialog progressDialog = null;

		@Override
		protected UpdateInfoResponse doInBackground(RegisterModel... params) {
			// The params varargs are ignored; the request is built from the activity's model,
			// which must be fully filled before execute.
			return RegisterRequest.UpdateUserInfo(model);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task is cancelled before any request; AsyncTask then calls
			// onCancelled instead of onPostExecute, so no success or failure toast follows.
			if (NetUtil.getNetworkState(SetPersonInfoActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(SetPersonInfoActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialog(SetPersonInfoActivity.this,
						"温馨提示", "正在修改...");
			}
		}

		@Override
		protected void onPostExecute(UpdateInfoResponse result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismiss(progressDialog);
				// A null response only dismisses the dialog and shows no message.
				if (result != null) {
					ApiError error = result.getError();
					// A true result from handleApiError is taken as success; anything else shows
					// the failure toast and keeps the screen open.
					if (RequestErrorHandler.handleApiError(error,
							SetPersonInfoActivity.this)) {
						Toast.makeText(SetPersonInfoActivity.this, "修改个人信息成功",
								Toast.LENGTH_SHORT).show();
						UpdateInfoEntity updateModel = result.getObj();
						UserUtil.updateLocalUserInfo(
								SetPersonInfoActivity.this, updateModel);

						// The callback is static and may be null if no other screen has registered
						// one.
						if (iDetectCallback != null) {
							iDetectCallback.isInfoChanged(true);
						}

						finishActivity();
					}
					else {
						Toast.makeText(SetPersonInfoActivity.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
		Log.v("SetPersonInfoActivity","OnResume");
    }

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SetPersonInfoActivity","onPause");
	}

	@Override
    protected void onStop() {
        super.onStop();
		Log.v("SetPersonInfoActivity","onStop");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("SetPersonInfoActivity","onActivityResult");
		// ImageBoss processes the result by request code first; the selection list is only read
		// afterwards.
		ImageBoss.handleResult(this, requestCode);
		if (ImageBoss.selectedImgUrlList.size() > 0) {
			isPhotoReady = true;
			String photoUrl = ImageBoss.selectedImgUrlList
					.get(ImageBoss.selectedImgUrlList.size() - 1);
			try {
				// A small compressed copy is used for the preview, while the save path compresses
				// a separate, larger bitmap from the same path.
				Bitmap bm = Bimp.getCompressedSmallBmp(this, photoUrl);
				photo.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so one registered listener is shared by every instance of this screen until
	 * unRegisterCallback clears it.
	 */
	private static IDetectTabCallback iDetectCallback;

	/**
	 * Replaces any earlier listener; only the latest registration is notified.
	 */
	public static void registerCallback(IDetectTabCallback callback) {
		iDetectCallback = callback;
	}

	public static void unRegisterCallback() {
		iDetectCallback = null;
	}
}
