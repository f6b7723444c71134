/*
 * Runs the sign-up screen. The user enters a nickname and mobile number, requests an SMS code,
 * picks the mother's birth date and the due date, chooses first or second baby, can add a photo,
 * and must tick the agreement. SmsTask sends the code request. On success, a 60-second Timer locks
 * the code button. The register click validates the fields in a fixed order, copies them into the
 * shared RegisterModel and starts RegisterTask. On success that task saves the returned login data
 * and opens the main screen. The photo travels through ImageBoss's static selection list, filled
 * in onActivityResult and read at register time.
 */
package com.belvirix.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.belvirix.api.response.LoginResponse;
import com.belvirix.api.response.SmsResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.LoginEntity;
import com.belvirix.model.RegisterModel;
import com.belvirix.util.UserUtil;
import com.belvirix.util.common.MobileUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.photopicker.Bimp;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.view.PopupWindows;
import com.belvirix.view.RoundImageView;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 */
public class RegisterActivity extends TXYActivity implements View.OnClickListener {

    private EditText et_name;// 昵称
    private EditText et_mobile;// 手机号
    private EditText et_smsCode;// 验证码
    private TextView et_birth;// 妈妈出生年月日
    private TextView et_expbirth;// 预产期
    private ImageView ivFirstBrith;
    private ImageView ivSecondBirth;
    private TextView tv_1stbb;
    private TextView tv_2ndbb;
    private ImageView ivProtocol, ivName, ivMobile, ivSmsCode, ivBirth, ivExpBirth;
    private TextView tv_protocol;// 用户协议
    private TextView tvLogin;
    private Button btnRegister;
    private Button btn_validation;
    private RelativeLayout rl_name, rl_mobile, rl_birth, rl_expbirth, rl_smsCode;
    /**
     * Radio state for the baby-order choice. It starts as first baby and is turned into babyno 1
     * or 2 when registering.
     */
    private boolean isFirstBabyChecked = true;
    /**
     * Agreement checkbox state, flipped by the protocol icon. Registration is refused while it is
     * false.
     */
    private boolean isProtoAgreed = false;
    /**
     * Set only in onActivityResult once ImageBoss has at least one selected path. It gates reading
     * image bytes into the model.
     */
    private boolean isPhotoReady = false;
    /**
     * Filled field by field just before RegisterTask runs. RegisterTask sends this field rather
     * than its execute arguments.
     */
    private RegisterModel model = new RegisterModel();
    /**
     * Which date row is highlighted. The date rows are clicked rather than focused, so this flag
     * tells resetbirthEditext which row's normal background to restore.
     */
    private int focusedEdittext = 0;// 0--无焦点,1--妈妈生日焦点,2预产期焦点

    //裁剪图片
    private PopupWindows popwindow;

    private RoundImageView photo;

    private View bottom;

    /**
     * Set only from the birth date picker callback. The age checks read it once the birth text is
     * non-empty.
     */
    private Calendar canlendarMyBirth;
    /**
     * Set only from the due date picker callback. It feeds the due-date range checks and the
     * formatted duedate.
     */
    private Calendar calendarExptDay;
    private SmkConfig mConfig;

    /**
     * Created fresh for each successful SMS request and cancelled at 0, on failure, or in
     * onDestroy.
     */
    private Timer timer = null;
    /**
     * Seconds left on the SMS countdown. It is decremented on the UI thread each tick and reset to
     * 60 when the countdown ends or a request fails.
     */
    private int times = 60;


    private ImageView topBack;
    private TextView top_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initEvent attaches listeners to them, hence the order
        // initView, initEvent, initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown may still be running. Cancelling it stops ticks from posting text changes to
        // this activity's button after it is gone.
        if (timer != null) {
            timer.cancel();
        }
        // ImageBoss keeps the selection in static state that outlives the activity, so it is reset
        // on leaving as well as after a successful registration.
        ImageBoss.resetImgData();
    }

    // 初始化UI
    private void initView() {
        // Every view field used later is bound here. A missing id would surface as a
        // NullPointerException when initEvent adds listeners.
        et_smsCode = (EditText) findViewById(R.id.et_smsCode);
        btn_validation = (Button) findViewById(R.id.btn_validation);

        topBack = (ImageView) findViewById(R.id.top_left);
        topBack.setBackgroundResource(R.drawable.btn_back_selector);

        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(R.string.registerTitle);

        ivName = (ImageView) findViewById(R.id.icon_name);
        ivMobile = (ImageView) findViewById(R.id.icon_mobile);
        ivBirth = (ImageView) findViewById(R.id.icon_birth);
        ivExpBirth = (ImageView) findViewById(R.id.icon_expbirth);
        ivFirstBrith = (ImageView) findViewById(R.id.iv_1stbb);
        ivSecondBirth = (ImageView) findViewById(R.id.iv_2ndbb);
        ivProtocol = (ImageView) findViewById(R.id.iv_protocol);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_birth = (TextView) findViewById(R.id.et_birth);
        et_expbirth = (TextView) findViewById(R.id.et_expbirth);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        rl_smsCode = (RelativeLayout) findViewById(R.id.rl_smsCode);
        ivSmsCode = (ImageView) findViewById(R.id.icon_smsCode);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_brith);
        rl_expbirth = (RelativeLayout) findViewById(R.id.rl_expbirth);
        photo = (RoundImageView) findViewById(R.id.photo);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        bottom = findViewById(R.id.bottom);
        tv_1stbb = (TextView) findViewById(R.id.tv_1stbb);
        tv_2ndbb = (TextView) findViewById(R.id.tv_2ndbb);


        // Loads a custom font from the app's assets for the two baby-choice labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "huakang_girl.ttf");

        tv_1stbb.setTypeface(typeface);
        tv_2ndbb.setTypeface(typeface);

    }

    // 事件
    private void initEvent() {

        // Most clicks go through the activity's own onClick switch. The two date rows get their
        // own listeners below because they also open pickers.
        topBack.setOnClickListener(this);
        btn_validation.setOnClickListener(this);

        // 根据焦点更改背景
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving focus to the name field drops any date-row highlight: with the flag at 0,
                // resetbirthEditext restores both date rows.
                focusedEdittext = 0;
                resetbirthEditext();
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
                // Same as the name field: focusing the mobile field clears both date-row
                // highlights.
                focusedEdittext = 0;
                resetbirthEditext();
                if (hasFocus) {
                    rl_mobile.setBackgroundResource(R.drawable.bg_edittext_pressed);
                    ivMobile.setBackgroundResource(R.drawable.icon_mobile_p);
                } else {
                    rl_mobile.setBackgroundResource(R.drawable.bg_edittext);
                    ivMobile.setBackgroundResource(R.drawable.icon_mobile);
                }
            }
        });

        et_smsCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only swaps the code row's look. It leaves focusedEdittext alone, so a
                // highlighted date row stays highlighted.
                if (hasFocus) {
                    rl_smsCode.setBackgroundResource(R.drawable.bg_edittext_pressed_login);
                    ivSmsCode.setBackgroundResource(R.drawable.icon_sms_p);
                } else {
                    rl_smsCode.setBackgroundResource(R.drawable.bg_edittext_login);
                    ivSmsCode.setBackgroundResource(R.drawable.icon_sms);
                }
            }
        });

        et_birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears focus from the mobile field so its row returns to the normal look before
                // the birth row is highlighted.
                et_mobile.clearFocus();
                et_mobile.clearFocus();
                et_birth.requestFocus();
                // Setting 1 before the reset makes resetbirthEditext restore only the due-date
                // row, leaving the birth row to be highlighted next.
                focusedEdittext = 1;
                resetbirthEditext();
                rl_birth.setBackgroundResource(R.drawable.bg_edittext_pressed);
                ivBirth.setBackgroundResource(R.drawable.icon_mombirth_p);

                // The picker opens at year 1990, month index 5 (June, since DatePicker months are
                // zero-based), day 1 each time, not at a previous pick.
                DatePickerDialog datePicker = new DatePickerDialog(RegisterActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                // Keeps the picked date as a Calendar so the register checks can
                                // compare years without parsing the displayed text.
                                canlendarMyBirth = Calendar.getInstance();
                                canlendarMyBirth.set(year, monthOfYear, dayOfMonth);
                                // 设置EditText
                                String strMonth;
                                // DatePicker months are zero-based, so 1 is added before
                                // zero-padding. A pick of year Y, monthOfYear 0, day 5 displays
                                // "Y-01-05".
                                int realMonth = monthOfYear + 1;
                                if (realMonth < 10)
                                    strMonth = "0" + realMonth;
                                else
                                    strMonth = "" + realMonth;
                                String strDate = year
                                        + "-"
                                        + strMonth
                                        + "-"
                                        + ((dayOfMonth < 10) ? "0" + dayOfMonth : ""
                                        + dayOfMonth);
                                et_birth.setText(strDate);
                            }
                        },
                        // 设置初始日期
                        1990, 5, 1);
                datePicker.setTitle("选择您的出生日期");
                datePicker.show();

            }
        });

        et_expbirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the birth row: 2 makes resetbirthEditext restore only the birth row
                // before the due-date row is highlighted.
                et_mobile.clearFocus();
                et_mobile.clearFocus();
                et_expbirth.requestFocus();
                focusedEdittext = 2;
                resetbirthEditext();
                rl_expbirth.setBackgroundResource(R.drawable.bg_edittext_pressed);
                ivExpBirth.setBackgroundResource(R.drawable.icon_expbirth_p);

                // Opens at year 2016, month index 5, day 1 every time.
                DatePickerDialog datePicker = new DatePickerDialog(RegisterActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                // The stored Calendar, not the displayed text, drives the due-date
                                // range checks and the final formatted value.
                                calendarExptDay = Calendar.getInstance();
                                calendarExptDay.set(year, monthOfYear, dayOfMonth);
                                // 设置EditText
                                String strMonth;
                                int realMonth = monthOfYear + 1;
                                if (realMonth < 10)
                                    strMonth = "0" + realMonth;
                                else
                                    strMonth = "" + realMonth;
                                String strDate = year
                                        + "-"
                                        + strMonth
                                        + "-"
                                        + ((dayOfMonth < 10) ? "0" + dayOfMonth : ""
                                        + dayOfMonth);
                                et_expbirth.setText(strDate);
                            }
                        },
                        // 设置初始日期
                        2016, 5, 1);
                datePicker.setTitle("选择您的预产日期");
                datePicker.show();
            }
        });

        // The baby radios, agreement icon, register button, photo and links all share the onClick
        // switch below.
        ivFirstBrith.setOnClickListener(this);
        ivSecondBirth.setOnClickListener(this);
        ivProtocol.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        photo.setOnClickListener(this);

        tv_protocol.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

    }

    /**
     * 重置生日或者预产期edittext状态
     */
    private void resetbirthEditext() {
        // 1 means the birth row is active, so only the due-date row is restored. 2 restores only
        // the birth row. Any other value, such as 0, restores both.
        if (focusedEdittext == 1) {
            rl_expbirth.setBackgroundResource(R.drawable.bg_edittext);
            ivExpBirth.setBackgroundResource(R.drawable.icon_expbirth);
        } else if (focusedEdittext == 2) {
            rl_birth.setBackgroundResource(R.drawable.bg_edittext);
            ivBirth.setBackgroundResource(R.drawable.icon_mombirth);
        } else {
            rl_birth.setBackgroundResource(R.drawable.bg_edittext);
            ivBirth.setBackgroundResource(R.drawable.icon_mombirth);
            rl_expbirth.setBackgroundResource(R.drawable.bg_edittext);
            ivExpBirth.setBackgroundResource(R.drawable.icon_expbirth);
        }
    }

    private void initData() {
        // Loads stored preferences into mConfig. Nothing else in this activity reads the field.
        mConfig = PreferenceConfig.getPreferenceConfig(this);
        mConfig.loadConfig();
    }


    @Override
    public void onClick(View v) {

        // Any handled click first drops the date highlights and clears focus from the name and
        // mobile fields, so only one row looks active.
        focusedEdittext = 0;
        resetbirthEditext();
        et_name.clearFocus();
        et_mobile.clearFocus();

        switch (v.getId()) {
            case R.id.photo:
                // Sets crop mode before the picker popup opens. The chosen image comes back
                // through onActivityResult.
                ImageBoss.IS_NEED_CROP = true;
                popwindow = new PopupWindows(this, bottom);
                break;
            // 获取验证码
            case R.id.btn_validation:
                // The number is checked empty first, then by MobileUtil's format test. Only a
                // number passing both is sent.
                String mobile2 = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile2)) {
                    Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                } else if (!MobileUtil.isMobileNO(mobile2)) {
                    Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                } else {
                    // Passes the number and a second argument "0" through to
                    // RegisterRequest.getSmsCode.
                    new SmsTask().execute(mobile2, "0");
                }
                break;

            // 我是第一胎宝宝
            case R.id.iv_1stbb:

                // Acts only when the choice changes, keeping the two radio images and the flag in
                // step.
                if (isFirstBabyChecked == false) {
                    ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_checked);
                    ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_unchecked);
                    isFirstBabyChecked = true;
                }
                break;

            // 我是第二胎宝宝
            case R.id.iv_2ndbb:

                // Mirror of the first-baby case: it switches to second baby only if first is
                // currently selected.
                if (isFirstBabyChecked == true) {
                    ivFirstBrith.setBackgroundResource(R.drawable.radiobutton_unchecked);
                    ivSecondBirth.setBackgroundResource(R.drawable.radiobutton_checked);
                    isFirstBabyChecked = false;
                }
                break;

            // ===============注册===============
            case R.id.btnRegister:
                // Texts are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                String nickName = et_name.getText().toString().trim();
                String mobile = et_mobile.getText().toString().trim();
                String smsCode = et_smsCode.getText().toString().trim();
                String birth = et_birth.getText().toString().trim();
                String expbirth = et_expbirth.getText().toString().trim();
                // The checks run in order and stop at the first failure, each showing its own
                // toast. The field checks come first, then birth-year limits, due-date limits and
                // the agreement.
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(this, "请输入昵称!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                } else if (!MobileUtil.isMobileNO(mobile)) {
                    Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT)
                            .show();
                } else if (TextUtils.isEmpty(birth)) {
                    Toast.makeText(this, "请选择妈妈生日!", Toast.LENGTH_SHORT)
                            .show();
                } else if (Calendar.getInstance().get(Calendar.YEAR)
                        - canlendarMyBirth.get(Calendar.YEAR) > 50) {
                    // The age is current year minus birth year, ignoring month and day. A
                    // difference of 51 lands here, so accepted ages run from 16 to 50.
                    Toast.makeText(this, "这么大年龄还能生孩子吗!", Toast.LENGTH_SHORT).show();
                } else if (Calendar.getInstance().get(Calendar.YEAR)
                        - canlendarMyBirth.get(Calendar.YEAR) >= 0
                        && Calendar.getInstance().get(Calendar.YEAR)
                        - canlendarMyBirth.get(Calendar.YEAR) < 16) {
                    // A difference from 0 to 15 is refused here. A difference of 16 passes because
                    // the test is strictly less than 16.
                    Toast.makeText(this, "年纪轻轻就怀孕了不好吧!", Toast.LENGTH_SHORT).show();
                } else if (Calendar.getInstance().get(Calendar.YEAR)
                        - canlendarMyBirth.get(Calendar.YEAR) < 0) {
                    // A negative difference means a birth year after the current year. It can only
                    // be reached here because the two earlier branches did not match.
                    Toast.makeText(this, "你确定你现在还没出生吗？", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(expbirth)) {
                    Toast.makeText(this, "请选择预产期!", Toast.LENGTH_SHORT).show();
                } else if (calendarExptDay.get(Calendar.YEAR) < Calendar.getInstance().get(
                        Calendar.YEAR)
                        || (calendarExptDay.get(Calendar.YEAR) == Calendar.getInstance().get(
                        Calendar.YEAR) && calendarExptDay.get(Calendar.MONTH) < Calendar
                        .getInstance().get(Calendar.MONTH))
                        || (calendarExptDay.get(Calendar.YEAR) == Calendar.getInstance().get(
                        Calendar.YEAR)
                        && calendarExptDay.get(Calendar.MONTH) == Calendar.getInstance()
                        .get(
                                Calendar.MONTH) && calendarExptDay.get(Calendar.DAY_OF_MONTH) <
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
                    // Compares year, then month, then day against today, so a due date earlier
                    // today's day is refused but today itself is accepted.
                    Toast.makeText(this, "预产期不能早于当前日期!", Toast.LENGTH_SHORT).show();
                } else if (calendarExptDay.get(Calendar.YEAR) >= Calendar.getInstance().get(
                        Calendar.YEAR)
                        && (calendarExptDay.get(Calendar.YEAR) - Calendar.getInstance().get(
                        Calendar.YEAR))
                        * 12 + calendarExptDay.get(Calendar.MONTH) - Calendar.getInstance()
                        .get(Calendar.MONTH) > 10) {
                    // The month distance is (due year − this year) × 12 + due month − this month,
                    // days ignored. Now in month 3 and due in month 2 next year gives 12 + 2 − 3 =
                    // 11, refused; due in month 1 gives 10, accepted.
                    Toast.makeText(this, "预产期不能在当前日期10个月以后!", Toast.LENGTH_SHORT).show();
                } else if (!isProtoAgreed) {
                    Toast.makeText(this, "抱歉，不同意《使用协议》将不能注册!", Toast.LENGTH_SHORT).show();
                } else {
                    // 保存注册信息至Model
                    if (isFirstBabyChecked) {
                        // The radio state becomes babyno 1 or 2 in the model.
                        model.setBabyno(1);
                    } else {
                        model.setBabyno(2);
                    }

                    // The model gets the dates as year/month/day text formatted from the stored
                    // Calendars, not the dash-separated display text.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                    birth = format.format(canlendarMyBirth.getTime());
                    expbirth = format.format(calendarExptDay.getTime());
                    model.setBirthday(birth);
                    model.setDuedate(expbirth);
                    model.setMobileno(mobile);
                    model.setSmsCode(smsCode);
                    model.setNickname(nickName);


                    // Image bytes are attached only if the user picked a photo in
                    // onActivityResult.
                    if (isPhotoReady) {

                        int listSize = ImageBoss.selectedImgUrlList.size();

                        if (listSize > 0) {
                            // Only the most recently selected path is used when several are in the
                            // list.
                            String imgPath = ImageBoss.selectedImgUrlList.get(listSize - 1);
                            List<byte[]> byteList = new ArrayList<byte[]>();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            try {

                                // Loads the larger compressed bitmap and re-encodes it as JPEG at
                                // quality 100 into one byte array. The bitmap is recycled once its
                                // bytes are copied.
                                Bitmap imgMap = Bimp.getCompressedBigBmp(this, imgPath);
                                imgMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byteList.add(baos.toByteArray());
                                imgMap.recycle();
                                baos.flush();
                                baos.close();

                            } catch (Exception e) {

                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            // If loading or encoding threw, the list stays empty and is still
                            // stored in the model.
                            model.setImageByteList(byteList);
                        }
                    }

                    // Started with no arguments because RegisterTask reads the model field
                    // directly.
                    new RegisterTask().execute();

                }
                break;
            case R.id.tvLogin:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent, true);
                break;
            case R.id.iv_protocol:
                // Toggles the agreement flag and its checkbox image together.
                if (isProtoAgreed) {
                    ivProtocol.setBackgroundResource(R.drawable.prococol_uncheked);
                    isProtoAgreed = false;
                } else {
                    ivProtocol.setBackgroundResource(R.drawable.prococol_cheked);
                    isProtoAgreed = true;
                }
                break;

            case R.id.tv_protocol:
                // 跳转用户协议页面
                Intent intent = new Intent(this, WebContentActivity.class);
                // Opens the usage agreement page in WebContentActivity, passing its address and
                // title as extras.
                intent.putExtra("webUrl", "http://app.portal.example/MobilePage/LocalPage/usage_sa.html");
                intent.putExtra("title", "用户使用协议");
                startActivity(intent, false);

                break;

            // The top-left back icon closes the screen through the base activity's finishActivity.
            case R.id.top_left:
                finishActivity();
                break;
            default:
                break;

        }
    }

    /*************************************
     * 倒计时
     ****************************************/
    private TimerTask AgainSetTime() {
        // Each tick hops to the UI thread, so times and the button are only touched on the main
        // thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 60, the button shows 59s down to 1s. At 0 the timer is
                        // cancelled, the button re-enabled, and times reset for the next request.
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

    /**
     * 注册
     */
    class RegisterTask extends AsyncTask<RegisterModel, Void, LoginResponse> {

        /**
         * Created in onPreExecute only when a network is present, and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected LoginResponse doInBackground(RegisterModel... params) {
            // Runs the registration request off the main thread with the activity's model, filled
            // before execute() is called.
            return RegisterRequest.Register(model);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no network it shows a toast and cancels. AsyncTask then delivers to onCancelled
            // instead of onPostExecute, so no success or failure branch runs.
            if (NetUtil.getNetworkState(RegisterActivity.this) == NetUtil.NETWORN_NONE) {
                Toast.makeText(RegisterActivity.this, "当前网络不可用",
                        Toast.LENGTH_SHORT).show();
                DialogUtil.dismiss(progressDialog);
                this.cancel(true);
            } else {
                progressDialog = DialogUtil.showDialog(RegisterActivity.this, "温馨提示",
                        "正在注册...");
            }
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            super.onPostExecute(result);
            try {
                DialogUtil.dismiss(progressDialog);
                // A null response gives no message at all. The dialog is still dismissed first.
                if (result != null) {
                    ApiError error = result.getError();
                    // A true return from handleApiError is treated as success. Otherwise a failure
                    // toast is shown.
                    if (RequestErrorHandler.handleApiError(error, RegisterActivity.this)) {
                        Toast.makeText(RegisterActivity.this, "注册成功",
                                Toast.LENGTH_SHORT).show();
                        LoginEntity loginEntity = result.getObj();
                        // The returned login entity is stored through UserUtil before the main
                        // screen opens, so the user is signed in after registering.
                        UserUtil.saveLoginInfo(RegisterActivity.this, loginEntity);

                        Intent intent = new Intent(RegisterActivity.this,
                                MainActivity.class);
                        startActivity(intent, true);

                        // The selection is cleared here as well as in onDestroy.
                        ImageBoss.resetImgData();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * 获取短信验证码
     *
     */
    class SmsTask extends AsyncTask<String, Void, SmsResponse> {

        /**
         * Shown only while a code request is in flight.
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same network gate as RegisterTask: with no connection the task is cancelled and
            // onPostExecute does not run.
            if (NetUtil.getNetworkState(RegisterActivity.this) == NetUtil.NETWORN_NONE) {
                Toast.makeText(RegisterActivity.this, "当前网络不可用",
                        Toast.LENGTH_SHORT).show();
                DialogUtil.dismiss(progressDialog);
                this.cancel(true);
            } else {
                progressDialog = DialogUtil.showDialog(RegisterActivity.this, "温馨提示",
                        "获取短信验证码...");
            }
        }

        @Override
        protected SmsResponse doInBackground(String... params) {
            // params[0] is the mobile number and params[1] the extra value passed by the code
            // button's click.
            return RegisterRequest.getSmsCode(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(SmsResponse result) {
            super.onPostExecute(result);
            try {
                DialogUtil.dismiss(progressDialog);
                if (result != null) {
                    ApiError error = result.getError();
                    // On success the button is locked and a new Timer ticks every second after a
                    // one-second delay, driving the countdown in AgainSetTime.
                    if (RequestErrorHandler.handleApiError(error, RegisterActivity.this)) {
                        btn_validation.setClickable(false);
                        timer = new Timer();
                        timer.schedule(AgainSetTime(), 1000, 1000);
                        Toast.makeText(RegisterActivity.this, "验证码已发送",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 首次请求失败时尚未创建计时器
                        if (timer != null) {
                            // On failure any earlier countdown is stopped and the button is
                            // restored right away, with times reset to 60.
                            timer.cancel();
                        }
                        btn_validation.setClickable(true);
                        btn_validation.setText("重新获取");
                        times = 60;
                        Toast.makeText(RegisterActivity.this, "获取验证码失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    // 回调函数：图片选择后更新ImageView的图标
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Hands the request code to ImageBoss, which updates its static selection list. resultCode
        // and data are not read here.
        ImageBoss.handleResult(this, requestCode);
        // Any non-empty selection marks the photo as ready, even when loading the preview below
        // throws.
        if (ImageBoss.selectedImgUrlList.size() > 0) {
            isPhotoReady = true;
            try {
                // The last selected path is shown as a small compressed preview in the round photo
                // view.
                String photoUrl = ImageBoss.selectedImgUrlList
                        .get(ImageBoss.selectedImgUrlList.size() - 1);
                Bitmap bm = Bimp.getCompressedSmallBmp(this, photoUrl);
                photo.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
