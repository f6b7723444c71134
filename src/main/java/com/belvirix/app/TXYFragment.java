/*
 * Gives the tab fragments two helpers: starting a screen with the app's slide animation,
 * optionally finishing the host activity through AppManager, and checking that storage is mounted
 * and both storage permissions are granted before any file work.
 */
package com.belvirix.app;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.belvirix.R;
import com.belvirix.helper.DialogHelper;
import com.babyfunlib.app.AppManager;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Base of the main screen's tab fragments: starting screens as TXYActivity does.
 */
public class TXYFragment extends Fragment {

    /**
     * Uses getActivity() for both finishing and the transition, so the fragment must be attached;
     * the transition is set right after startActivity so that it applies to this switch.
     */
    protected void startActivity(Intent intent, boolean isFinishCurrentActivity) {
        startActivity(intent);
        if (isFinishCurrentActivity) AppManager.getAppManager().finishActivity(getActivity());
        getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * Returns false and shows the settings dialog when storage is unmounted or either permission
     * is missing; it never requests the permission itself.
     */
    protected boolean checkReadFilePermission() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogHelper.showOpenAppSettingDialog("我们需要您同意授权读写文件权限，为了该功能的正常运行，请在设置权限页设置\"读写手机存储\"为允许！");
            return false;
        }
        return true;
    }
}
