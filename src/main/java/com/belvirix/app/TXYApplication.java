/*
 * Application singleton that sets up shared services when the process starts. onCreate stores the
 * instance and application context, sets the library debug flag, registers the XiaoMa API client,
 * creates the app's directories, configures Universal Image Loader, copies sample music and builds
 * a Baidu LocationClient with a listener. The listener writes each address into strLocation and,
 * through logMsg, into tvLocationResult once a screen has set that view. InitLocation applies
 * high-accuracy, address-returning options and is not called from onCreate. Static helpers provide
 * shared-preference access and a custom toast that drops repeats of the same text within two
 * seconds.
 */
package com.belvirix.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.config.Properties;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.util.MusicSampleUtil;
import com.belvirix.util.camerapicker.FileUtil;
import com.belvirix.util.logconf.Log4JConf;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.view.webview.WebViewConfig;
import com.babyfunlib.api.XiaoMaClient;
import com.babyfunlib.debug.AppLogger;
import com.babyfunlib.debug.BuildConfig;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class TXYApplication extends Application {

    private String TAG = "TXYApplication";
    public LocationClient mLocationClient;
    public TextView tvLocationResult;
    public LocationListener mLocationListener;
    private LocationClientOption.LocationMode locMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * Holds the last received address; it starts as a "locating" message until the first fix
     * arrives.
     */
    public String strLocation = "定位中...";
    private static TXYApplication instance;
    /**
     * Both this and instance are set only in onCreate, so context() and getInstance() return null
     * before then.
     */
    static Context _context;
    private final static String PREF_NAME = "creativelocker.pref";
    /**
     * Last shown toast text and its time, used by showToast to suppress duplicates.
     */
    private static String lastToast = "";
    private static long lastToastTime=0;

    public static synchronized TXYApplication context() {
        // The cast works because getApplicationContext returns this Application object itself.
        return (TXYApplication) _context;
    }

    public static TXYApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the static helpers used by the initializers below can already
        // reach the context.
        instance = this;
        _context = getApplicationContext();
        //注意：要先于对Application 各类做初始化
        BuildConfig.DEBUG = Properties.isDebug;

        XiaoMaClient.registerAndroidClient(getApplicationContext(),
                "YOUR_APP_KEY", "YOUR_APP_SECRET", "http://api.service.example/api.ashx");
        AppLogger.i(TAG,"小马接口客户端已注册，接口地址--http://api.service.example/api.ashx");
        createAppFileDir();//创建app专属文件夹
        configUniversalImageLoader();//配置universal-image-loader框架
        //复制预置音乐到我的音乐目录中
        MusicSampleUtil.copyAllSampleMusic(getApplicationContext());

        /***
         * 初始化定位sdk，建议在Application中创建
         */
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationListener = new LocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        // Lets utilcode helpers such as PermissionUtils, used by TXYActivity, reach the
        // application context.
        Utils.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections enabled.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

    }

    /*
        * 创建app专属文件夹
        * */
    private void createAppFileDir() {
        // Creates every working directory up front: camera, cropped, compressed and rotated
        // images, audio, logs, mixed audio, downloads, saved images and sample music.
        FileUtil.createFileDir(ImageBoss.CameraImgDir);
        FileUtil.createFileDir(ImageBoss.CroppedImgDir);
        FileUtil.createFileDir(ImageBoss.CompressedDir);
        FileUtil.createFileDir(ImageBoss.RotatedImageDir);
        FileUtil.createFileDir(AudioRecordConfig.AUDIO_FILE_SAVE_DIR);
        FileUtil.createFileDir(Log4JConf.LogDir);
        FileUtil.createFileDir(AudioRecordConfig.AUDIO_MIXED_FILE_TEMP_DIR);
        FileUtil.createFileDir(AudioRecordConfig.DOWN_RECORD_FILE_SAVE_DIR);
        FileUtil.createFileDir(AudioRecordConfig.DOWN_FETALMUSIC_FILE_SAVE_DIR);
        FileUtil.createFileDir(Properties.SavedBigImagesDir);
        FileUtil.createFileDir(Properties.SampleMusicDir);
    }

    /*
    * UniversalImageLoader配置
    * */
    private void configUniversalImageLoader()
    {

        // Image cache directory under the app's own cache location on storage.
        File cacheDir = StorageUtils
                .getOwnCacheDirectory(getApplicationContext(), "/Babyfun/uilImageloader/Cache");
        // Both load failures and empty URIs show uil_default, and loaded images are cached in
        // memory and on disk by default.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.uil_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.uil_default)
                .build();

        // Keeps one size per image in memory and caps decoded memory-cache images at 480x800. It
        // uses 5 loader threads at one below normal priority so that loading yields to the UI
        // thread. 5 * 1024 * 1024 = 5,242,880 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .discCacheSize(5 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();
        // Universal Image Loader refuses to display images until init has run, so this has to
        // happen at startup before any screen loads images.
        ImageLoader.getInstance().init(config);
    }

    /***
     * 监听函数，有更新位置的时候，格式化成字符串，输出到屏幕中
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, and strLocation keeps its previous value.
            if (location == null)
                return;
            // Any exception from updating or logging is printed and swallowed, so the callback
            // returns normally to the location SDK.
            try {
                strLocation = location.getAddrStr();
                logMsg(strLocation);
                Log.i("BaiduLocationApi", strLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 显示请求字符串
     *
     * @param str
     */
    public void logMsg(String str) {
        try {
            // tvLocationResult is public and null until a screen assigns it; until then updates
            // are only kept in strLocation.
            if (tvLocationResult != null)
                tvLocationResult.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        // Together with setIsNeedAddress(true), this asks for a full address so that getAddrStr
        // has text to return.
        option.setAddrType("all");

        option.setLocationMode(locMode);
        option.setIsNeedAddress(true);
        // The options take effect only when this method is called; onCreate does not call it, so
        // callers must do so before relying on addresses.
        mLocationClient.setLocOption(option);

    }


    public static void showToastShort(String pStr) {
        // Short duration, no icon, bottom gravity; this gets the 35-pixel vertical offset in
        // showToast.
        showToast(pStr, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    public static boolean get(String key, boolean default_value) {
        // Reads a boolean from the creativelocker.pref file, falling back to default_value when
        // the key is absent.
        return getPreferences().getBoolean(key, default_value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SharedPreferences getPreferences() {
        // Depends on context() being set, which means it only works after onCreate has run.
        return context().getSharedPreferences(PREF_NAME, MODE_MULTI_PROCESS);
    }

    public static void showToast(String pToastTxt, int pToastTime, int pIconResId, int pGravity) {

        // Null or empty text shows nothing.
        if (pToastTxt == null || pToastTxt.equalsIgnoreCase("")) return;

        long currentTime = System.currentTimeMillis();
        // The same text, compared case-insensitively, is dropped within 2000 ms of the last shown
        // toast. For example, "Saved" shown at t=1000 and "saved" at t=2500 differ by 1500 ms, so
        // the second is dropped; at t=3200 the difference is 2200 ms, so it shows.
        if (pToastTxt.equalsIgnoreCase(lastToast) && Math.abs(currentTime - lastToastTime) <= 2000)
            return;

        View layout = LayoutInflater.from(context()).inflate(
                R.layout.view_toast, null);
        TextView tv = (TextView) layout.findViewById(R.id.title_tv);
        tv.setText(pToastTxt);
        // A resource id of 0 means no icon, and the icon view keeps the visibility set in the
        // layout.
        if (pIconResId != 0) {
            ((ImageView) layout.findViewById(R.id.icon_iv)).setImageResource(pIconResId);
            ((ImageView) layout.findViewById(R.id.icon_iv)).setVisibility(View.VISIBLE);
        }
        Toast toast = new Toast(context());
        toast.setView(layout);
        // CENTER gets no offset; every other gravity is shifted 35 pixels on the y axis.
        if (pGravity == Gravity.CENTER) toast.setGravity(pGravity, 0, 0);
        else toast.setGravity(pGravity, 0, 35);
        toast.setDuration(pToastTime);
        toast.show();
        // Only shown toasts update the duplicate window, so dropped calls do not extend it.
        lastToast = pToastTxt;
        lastToastTime = System.currentTimeMillis();
    }

    public String getProperty(String key) {
        // Looks the key up in WebViewConfig's app config map for this context.
        return WebViewConfig.getAppConfig(this).get(key);
    }

}
