/*
 * Base activity for screens to extend. On creation it hides the title bar, shows the activity_txy
 * layout, registers itself with AppManager and loads the user id, week and day from the preference
 * config into protected fields. Resume and pause are reported to Baidu StatService, and onDestroy
 * removes the activity from AppManager again. The startActivity helpers launch a screen, can
 * finish this one through AppManager, and then apply a right-to-left slide. Back presses and
 * finishActivity use the opposite slide.
 */
package com.belvirix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.helper.DialogHelper;
import com.babyfunlib.app.AppManager;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.PermissionUtils;

public class TXYActivity extends Activity {
    protected SmkConfig mConfig;
    protected ImageView topBack;
    protected ImageView topRight;
    protected TextView topTitle;
    protected int userid;
    protected int week;
    protected int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_txy);
        AppManager.getAppManager().addActivity(this);
        initUserData();
    }


    private void initUserData() {
        mConfig = PreferenceConfig.getPreferenceConfig(this);
        mConfig.loadConfig();
        // When the config is not loaded, userid, week and day keep their default of 0; a missing
        // key also gives 0.
        if (mConfig.isLoadConfig()) {
            userid = mConfig.getInt("USER_ID", 0);
            week = mConfig.getInt("USER_WEEK", 0);
            day = mConfig.getInt("USER_WDAY", 0);
        }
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
        // Pairs with addActivity in onCreate, so AppManager does not keep a destroyed activity.
        AppManager.getAppManager().pullActivityStackOut(this);
    }

    //startActivity
    protected void startActivity(Intent intent, boolean isFinishCurrentActivity) {
        startActivity(intent);
        // The transition is set right after startActivity so that it applies to this launch;
        // finishing first goes through AppManager without an animation of its own.
        if (isFinishCurrentActivity) finishActivityNoTrans();
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    //startActivity
    protected void startActivity(Class<? extends Activity> clazz, boolean isFinishCurrentActivity) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (isFinishCurrentActivity) finishActivityNoTrans();
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
    protected void startActivity(Class< ? extends Activity> clazz,boolean isFinishCurrentActivity, Bundle pBundle) {

        Intent intent = new Intent(this, clazz);
        // A null bundle is allowed, and the target then starts with no extras.
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
        if (isFinishCurrentActivity) finishActivityNoTrans();
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * Sets no transition, so the startActivity helpers can apply the forward slide themselves
     * right after calling it.
     */
    protected void finishActivityNoTrans() {
        AppManager.getAppManager().finishActivity(this);
    }

    protected void finishActivity() {
        AppManager.getAppManager().finishActivity(this);
        // Reverse slide (left in, right out), matching onBackPressed so that closing looks the
        // same either way.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.txy, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    protected boolean checkReadFilePermission() {

        // Returns false and opens the settings dialog when storage is not mounted or either
        // storage permission is missing. It does not request the permission itself, so callers
        // should stop when it returns false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogHelper.showOpenAppSettingDialog("我们需要您同意授权读写文件权限，为了该功能的正常运行，请在设置权限页设置\"读写手机存储\"为允许！");
            return false;
        }
        return true;
    }
}
