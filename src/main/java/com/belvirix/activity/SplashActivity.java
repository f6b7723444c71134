/*
 * Shows a fading welcome image for 2.5 seconds while checking for an app update, then opens the
 * guide screen on first run or the login screen otherwise. The move to the next screen waits for
 * both the animation and any update download, and whichever finishes last triggers it. An update
 * error exits the app.
 */
package com.belvirix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.babyfunlib.app.AppManager;
import com.babyfunlib.utils.app.UpdateManager;

/**
 * 应用启动的第一个activity
 */
public class SplashActivity extends TXYActivity {

    /**
     * Length of the fade animation in milliseconds.
     */
    public static final int ANIMATION_TIME = 2500;

    private boolean isAppFirstStart;

    private AlphaAnimation aa;

    /**
     * These two flags coordinate the move between the animation listener and the update callback.
     */
    private boolean isAnimFinished = false;

    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initAnim();
        initData();
    }

    /**
     * 初始化启动动画
     */
    private void initAnim() {
        aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(ANIMATION_TIME);
        aa.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimFinished = false;
                // The update check starts when the fade starts, so the two run at the same time.
                initUpdater();
                Log.v("onAnimationStart", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.v("onAnimationRepeat", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimFinished = true;
                // While a download is in progress the jump is left to jumpInUpdate.
                // resetStateCallback stops later update states from jumping a second time.
                if (!isUpdating) {
                    updator.resetStateCallback();
                    jump();
                }
            }
        });
        findViewById(R.id.iv_animation_welcome).startAnimation(aa);
    }

    /**
     * 初始化 配置文件
     */
    private void initData() {
        mConfig.loadConfig();
        // A missing key defaults to true, so a fresh install counts as a first start.
        if (mConfig.getBoolean("APP_FIRST_START", true)) {
            isAppFirstStart = true;
        } else {
            isAppFirstStart = false;
        }
    }

    /**
     * 跳转 欢迎页到引导页 or 登陆页
     */
    private void jump() {
        if (isAppFirstStart) {//首次运行
            // The flag is cleared before navigating, so the guide appears only once.
            mConfig.setBoolean("APP_FIRST_START", false);
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent, true);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent, true);
        }
    }

    //升级
    UpdateManager updator;

    private void initUpdater() {
        updateVersionPrepare();
        updator.checkAppUpdate(this, false);
    }

    private void updateVersionPrepare() {
        updator = UpdateManager.getUpdateManager();
        updator.SetVersionUrl("http://app.vendor.example/version.xml");
        updator.SetAppName("ExampleApp");
        updator.setStateChangeCallback(new UpdateManager.StateChangeCallback() {

            @SuppressLint("LongLogTag")
            @Override
            public void change(int state) {
                // 4: 开始下载; 0、1、5: 继续跳转; 2: 出错退出
                if (state == UpdateManager.UPDATE_DOWNLOADING) {
                    // Marking a download in progress keeps onAnimationEnd from jumping before the
                    // download finishes.
                    isUpdating = true;
                } else if (state == UpdateManager.UPDATE_CANCELED
                        || state == UpdateManager.UPDATE_DOWNLOADED
                        || state == UpdateManager.UPDATE_NO_NEED) {
                    jumpInUpdate();
                } else if (state == UpdateManager.UPDATE_ERROR) {
                    // An update error exits the whole app instead of continuing to the next
                    // screen.
                    AppManager.getAppManager().AppExit(SplashActivity.this);
                    Log.v("UpdateManager.UPDATE_Error",
                            "UpdateManager.UPDATE_Error");
                }
            }
        });
    }

    private void jumpInUpdate() {
        // Runs on the UI thread, where the animation listener also reads these flags and where the
        // animation can be canceled.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isUpdating = false;
                updator.resetStateCallback();
                if (!isAnimFinished) {
                    // isUpdating was cleared just above, so the listener's end path performs the
                    // jump.
                    aa.cancel(); // onAnimationEnd jumps
                } else {
                    jump();
                }
            }
        });
    }

}
