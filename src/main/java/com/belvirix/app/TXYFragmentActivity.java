/*
 * Base for fragment-hosting screens: each instance is pushed onto AppManager's activity stack in
 * onCreate and pulled out in onDestroy, Baidu's StatService is told of every resume and pause, and
 * screens are started with the app's slide animation.
 */
package com.belvirix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.belvirix.R;
import com.babyfunlib.app.AppManager;
import com.baidu.mobstat.StatService;

/**
 * Base of the screens that host fragments; does for them what TXYActivity does for the others.
 */
public class TXYFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is set, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().pullActivityStackOut(this);
    }

    /**
     * Finishing goes through AppManager rather than plain finish(), keeping its stack in step; the
     * animation is set after startActivity so it applies to this switch.
     */
    protected void startActivity(Intent intent, boolean isFinishCurrentActivity) {
        startActivity(intent);
        if (isFinishCurrentActivity) AppManager.getAppManager().finishActivity(this);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
}
