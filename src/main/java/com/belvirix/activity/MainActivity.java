/*
 * Runs the main screen: a four-tab FragmentTabHost, a left-side slide-out menu, a background
 * service that uploads offline records, and a weather lookup driven by location. On Android 6.0
 * and above, onCreate first asks for runtime permissions. It then starts location updates, builds
 * the menu, starts and binds the upload service, and registers itself with DetectFragment before
 * it builds the tabs. Weather moves from a location fix to a city name, then an area id, then an
 * HTTP GET, then JSON parsing on a worker thread. A message to the static handler then passes a
 * Weather, or null, to whichever IWeatherCallback is registered.
 */
package com.belvirix.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.more.AppUpdateActivity;
import com.belvirix.activity.more.ContactVenderActivity;
import com.belvirix.activity.more.FeedbackActivity;
import com.belvirix.activity.more.PersonInfoActivity;
import com.belvirix.activity.more.TutorialActivity;
import com.belvirix.app.TXYFragmentActivity;
import com.belvirix.component.weather.entity.ChinaWeather;
import com.belvirix.component.weather.entity.Weather;
import com.belvirix.component.weather.location.BDLocationClient;
import com.belvirix.component.weather.location.BDLocationClient.OnLocationUpdateListener;
import com.belvirix.component.weather.util.AreaUtils;
import com.belvirix.component.weather.util.WeatherJsonParser;
import com.belvirix.component.weather.util.WeatherTranslater;
import com.belvirix.component.weather.util.WeatherUrlUtils;
import com.belvirix.fragment.DetectFragment;
import com.belvirix.fragment.DetectFragment.UpdateWeatherListener;
import com.belvirix.fragment.EntertainFragment;
import com.belvirix.fragment.InfoFragment;
import com.belvirix.fragment.RecordFragment;
import com.belvirix.helper.DialogHelper;
import com.belvirix.interf.IResideMenuCallback;
import com.belvirix.interf.IWeatherCallback;
import com.belvirix.service.upload.RecordUploadService;
import com.belvirix.view.residemenu.ResideMenu;
import com.belvirix.view.residemenu.ResideMenu.OnMenuListener;
import com.belvirix.view.residemenu.ResideMenuItem;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.afinal.http.AjaxCallBack;
import com.babyfunlib.afinal.utils.FinalHttp;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/**
 * 主界面
 * 
 */
public class MainActivity extends TXYFragmentActivity implements
        OnClickListener, IResideMenuCallback,
        UpdateWeatherListener {

    private static final String TAG = "MainActivity";
    private FragmentTabHost mTabHost = null;
    private TabWidget mTabWidget;
    private View mView = null;
    private ResideMenu resideMenu;
    private ResideMenuItem itemInfo;
    private ResideMenuItem itemTutoria;
    private ResideMenuItem itemAbout;
    private ResideMenuItem itemBy;
    private ResideMenuItem itemContact;
    private ResideMenuItem itemScore;
    private ResideMenuItem itemUpgrade;
    private ResideMenuItem itemFeedback;
    /**
     * Time in milliseconds of the last back press that showed the hint toast. It starts at zero,
     * so the first press always falls outside the three-second window.
     */
    private long firstTime;

    private BDLocationClient mLocationClient;

    /**
     * Shared by every instance and set only through registerWeatherCallback and
     * unRegisterCallback. The handler checks it for null before each delivery, so results that
     * arrive with no receiver are dropped.
     */
    public static IWeatherCallback iWeatherCallback;

    private ProgressDialog progressDialog;
    /**
     * City from the most recent location fix. It stays null until the first fix, and while it is
     * null updateWeather asks for a location instead of fetching.
     */
    private String cityName;

    // 16: 天气获取成功, 17: 天气获取失败
    static Handler handler = new Handler() {

        // Delivers weather results to the registered callback. Case 16 casts msg.obj to Weather,
        // and case 17 passes null so the receiver can treat it as a failure.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    if (iWeatherCallback != null) {
                        Weather weather = (Weather) msg.obj;
                        iWeatherCallback.onWeatherUpdate(weather);
                    }
                    break;
                case 17:
                    if (iWeatherCallback != null) {
                        iWeatherCallback.onWeatherUpdate(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by startUploadService and cleared on the first stopUploadService. Both onFinish and
     * onDestroy call stop, and this flag makes unbind and stop run at most once per start.
     */
    private boolean isUploading;
    private TaskListener mUploadListener;
    private RecordUploadService mService;

    /**
     * Both menu hooks are left empty, so opening or closing the menu has no side effect here.
     */
    private OnMenuListener menuListener = new OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Permissions are requested at runtime only from API 23 on. Older versions grant them at
        // install time.
        if (DeviceUtils.getSDKVersionCode() >= Build.VERSION_CODES.M) {
            getLocationPermission();
        }
        initLocation();
        setUpMenu();
        // The upload service starts before the tab setup below. An exception while building tabs
        // therefore cannot keep offline records from uploading.
        startUploadService();
        // These registrations let DetectFragment open the menu through onResideMenu and ask for
        // weather through updateWeather. onDestroy undoes both.
        DetectFragment.registerCallback(this);
        DetectFragment.registerWeatherUpdater(this);
        try {
            // Any exception while building the tabs is printed and swallowed. The activity keeps
            // whatever tabs were added before the failure.
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(),
                    R.id.realtabcontent);

            // mView is reused for each indicator. Every TabSpec keeps its own freshly inflated
            // view, so overwriting the field does not affect earlier tabs.
            mView = getIndicatorView("检测",
                    R.layout.tab_detect);
            TabSpec detectTab = mTabHost.newTabSpec("main").setIndicator(mView);
            mTabHost.addTab(detectTab, DetectFragment.class, null);

            mView = getIndicatorView("记录",
                    R.layout.tab_record);
            TabSpec recordTab = mTabHost.newTabSpec("record").setIndicator(mView);
            mTabHost.addTab(recordTab, RecordFragment.class, null);

            mView = getIndicatorView("资讯",
                    R.layout.tab_info);
            TabSpec infoTab = mTabHost.newTabSpec("info").setIndicator(mView);
            mTabHost.addTab(infoTab, InfoFragment.class, null);

            mView = getIndicatorView("娱乐",
                    R.layout.tab_entertain);
            TabSpec entertainTab = mTabHost.newTabSpec("entertain").setIndicator(mView);
            mTabHost.addTab(entertainTab, EntertainFragment.class, null);

            mTabWidget = mTabHost.getTabWidget();
            // A null divider drawable removes the lines drawn between tab indicators.
            mTabWidget.setDividerDrawable(null);
            setTab(1, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getLocationPermission() {
        PermissionUtils.permission("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission-group.STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.MOUNT_FORMAT_FILESYSTEMS").
                callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.d(permissionsGranted);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        // The settings dialog appears only when at least one permission was denied
                        // permanently, because the system will not show its own prompt for those
                        // again. Ordinary denials are only logged.
                        if (!permissionsDeniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog();
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                }).request();
    }

    private void initLocation() {
        // Every fix goes to LocationListener, which stores the city and starts a weather fetch.
        mLocationClient = new BDLocationClient(getApplicationContext());
        mLocationClient.setOnLocationUpdateListener(new LocationListener());
        mLocationClient.startLocation();
    }

    private void startUploadService() {
        // The listener must exist before bindService, because onServiceConnected reads
        // mUploadListener and hands it to the service.
        mUploadListener = new TaskListener();
        Intent intent = new Intent(this, RecordUploadService.class);
        // The service is both started and bound. It runs beyond the binding and is stopped
        // explicitly once uploading finishes.
        startService(intent);
        bindService(intent, conn, BIND_AUTO_CREATE);
        isUploading = true;
    }

    private void stopUploadService() {
        if (isUploading) {
            isUploading = false;
            mUploadListener = null;
            Intent intent = new Intent(this, RecordUploadService.class);
            try {
                // Unbinding comes before stopping. Failures such as an already released connection
                // are caught and printed, so stopping stays silent.
                unbindService(conn);
                stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ServiceConnection 接口提供与服务连接/断开连接的回调
    // 用于监听service与activity之间的连接情况
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast requires the service's onBind to return an UploadBinder. The listener is
            // set before startUpload so that the onStart callback is not missed.
            mService = ((RecordUploadService.UploadBinder) service)
                    .getService();
            mService.setUploadListener(mUploadListener);
            mService.startUpload();
        }
    };

    /**
     * Reports upload progress as toasts and shuts the service down once some upload has actually
     * happened.
     */
    class TaskListener implements RecordUploadService.UploadListener {

        @Override
        public void onStart(int taskNum) {
            Toast.makeText(MainActivity.this, "开始上传" + taskNum + "条离线记录",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish(int sucNum, int failNum) {
            // A run with nothing to upload (0 succeeded, 0 failed) returns without a toast and
            // leaves the service bound. For example, 3 succeeded and 1 failed shows "成功3失败1" and
            // then stops the service.
            if (sucNum == 0 && failNum == 0) {
                return;
            }
            Toast.makeText(MainActivity.this, "上传完成，成功" + sucNum + "失败" + failNum,
                    Toast.LENGTH_SHORT).show();
            stopUploadService();
        }
    }

    @Override
    public void updateWeather() {
        // A known city is fetched directly. Otherwise a new location fix is requested, and its
        // listener does the fetch. If both are missing, nothing happens.
        try {
            if (cityName != null) {
                getChinaWeather(cityName);
            } else if (mLocationClient != null) {
                mLocationClient.requestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationClient is set in onCreate, so it is expected to be non-null here.
        mLocationClient.stopLocation();
        stopUploadService();
        DetectFragment.unRegistCallback();
        DetectFragment.unregisterWeahterUpdater();
    }

    private class LocationListener implements
            OnLocationUpdateListener {
        @Override
        public void OnUpdateLocation(BDLocation location) {
            Log.v("LocationListener", "OnUpdateLocation");
            // Storing the city lets later updateWeather calls skip the location step.
            cityName = location.getCity();
            getChinaWeather(cityName);
        }
    }

    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackgroundColor(getResources().getColor(
                R.color.reside_bg_color));
        resideMenu.setShadowVisible(true);
        // The menu wraps this activity's content. Touches reach it through dispatchTouchEvent
        // below.
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        itemInfo = new ResideMenuItem(this, R.drawable.personinfo, "个人信息");
        itemTutoria = new ResideMenuItem(this, R.drawable.tutorio, "使用教程");
        itemAbout = new ResideMenuItem(this, R.drawable.aboutbbf, "关于示例应用");
        itemBy = new ResideMenuItem(this, R.drawable.by, "购买方式");
        itemScore = new ResideMenuItem(this, R.drawable.personinfo, "软件评分");
        itemUpgrade = new ResideMenuItem(this, R.drawable.tutorio, "软件升级");
        itemFeedback = new ResideMenuItem(this, R.drawable.aboutbbf, "评价反馈");
        itemContact = new ResideMenuItem(this, R.drawable.by, "联系厂家");

        itemInfo.setOnClickListener(this);
        itemTutoria.setOnClickListener(this);
        itemAbout.setOnClickListener(this);
        itemBy.setOnClickListener(this);
        itemScore.setOnClickListener(this);
        itemUpgrade.setOnClickListener(this);
        itemFeedback.setOnClickListener(this);
        itemContact.setOnClickListener(this);

        resideMenu.addMenuItem(itemInfo, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemTutoria, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemAbout, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemBy, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemScore, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemUpgrade, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemFeedback, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemContact, ResideMenu.DIRECTION_LEFT);
        // Swiping toward the right-side menu is disabled, so only the left menu, which holds all
        // items, opens by gesture.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through ResideMenu, which decides whether it is a menu swipe.
        // resideMenu must already be built, which setUpMenu in onCreate ensures.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * 解析布局成View
     */
    private View getIndicatorView(String text, int layoutId) {
        // The layout passed in must contain a TextView with id tabText, or the cast and setText
        // fail.
        View v = getLayoutInflater().inflate(layoutId, null);
        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(text);
        return v;
    }

    private void setTab(int id, boolean flag) {
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Items are matched by reference against the stored menu fields. Some branches fill the
        // shared Intent and others create a new one, and the score item only shows a toast.
        if (v == itemInfo) {
            intent.setClass(this, PersonInfoActivity.class);
            startActivity(intent, false);
        } else if (v == itemAbout) {
            intent.setClass(this, WebContentActivity.class);
            intent.putExtra("webUrl", "http://www.vendor.example/?page-about1.html");
            startActivity(intent, false);
        } else if (v == itemBy) {
            intent.setClass(this, WebContentActivity.class);
            intent.putExtra("webUrl",
                    "http://www.vendor.example/?gallery-101-grid.html");
            startActivity(intent, false);
        } else if (v == itemContact) {
            intent.setClass(this, ContactVenderActivity.class);
            intent.putExtra("title", "联系厂家");
            startActivity(intent, false);
        } else if (v == itemScore) {
            Toast.makeText(this, "上线后可跳转到所下载的应用市场评分", Toast.LENGTH_SHORT).show();
        } else if (v == itemTutoria) {
            intent = new Intent(this, TutorialActivity.class);
            startActivity(intent, false);
        } else if (v == itemUpgrade) {
            intent = new Intent(MainActivity.this, AppUpdateActivity.class);
            startActivity(intent, false);
        } else if (v == itemFeedback) {
            intent.setClass(this, FeedbackActivity.class);
            intent.putExtra("title", "评价反馈");
            startActivity(intent, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms shows the toast and stores 10,000. A press at 12,500 ms is
        // 2,500 ms later, which is under 3,000, so the home screen is launched. A press at 14,000
        // ms instead would reset the timer and show the toast again.
        if (System.currentTimeMillis() - firstTime < 3 * 1000) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            // The home intent sends the app to the background and does not finish this activity.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent, false);
            // 增加切换效果
            overridePendingTransition(R.anim.move_left_in_activity,
                    R.anim.move_right_out_activity);
        } else {
            firstTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_backrun, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onResideMenu() {
        // Called by DetectFragment through IResideMenuCallback to open the left menu.
        resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }

    /**
     * 天气获取
     *
     * @param city 城市名
     */
    private void getChinaWeather(String city) {
        // The city name becomes an area id and then a forecast request URL. The response is
        // handled by the callbacks below.
        String areaid = initAreaId(city);
        String requestUrl = initRequestUrl(areaid);
        FinalHttp fh = new FinalHttp();
        fh.get(requestUrl, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String result) {

                Log.v(TAG, "获取天气成功: " + result);
                // A null result is only logged and sends no message, so the registered callback is
                // not told about it.
                if (result != null) {
                    showWeather(result);
                } else {
                    Log.v(TAG, "获取天气失败: ");

                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                // Each request creates a new cancelable dialog and overwrites the field. The
                // success and failure paths dismiss whichever dialog is current.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(true);
                progressDialog.setMessage("正在获取天气");
                progressDialog.show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.v("获取天气", "获取天气失败: " + strMsg);
                // A network failure sends message 17, so the callback receives null.
                handler.sendEmptyMessage(17);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private String initAreaId(String city) {
        return AreaUtils.getAreaId(this, city);
    }

    private String initRequestUrl(String areaId) {
        return WeatherUrlUtils.getRequestUrl(areaId, "forecast_v");
    }

    protected void showWeather(final String weatherJson) {

        // Parsing and translation run on a new thread. The result goes back through the handler as
        // 16 with a Weather object, or as 17 with no object if any step throws.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ChinaWeather weatherInfo = (ChinaWeather) WeatherJsonParser
                            .getObjectFromJson(weatherJson, ChinaWeather.class);
                    Weather weather = WeatherTranslater.getInstance()
                            .getWeather(MainActivity.this, weatherInfo);
                    msg.what = 16;
                    msg.obj = weather;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = 17;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only one receiver is held at a time, and a later registration replaces the earlier one.
     */
    public static void registerWeatherCallback(IWeatherCallback cb) {
        iWeatherCallback = cb;
    }

    /**
     * 解注册
     */
    public static void unRegisterCallback() {
        iWeatherCallback = null;
    }
}
