/*
 * Builds the two permission dialogs on whichever activity is on top: one lets PermissionUtils
 * re-request a denied permission or give up, the other sends the user to the app's system settings
 * page. Both do nothing when there is no top activity and cannot be dismissed by back or outside
 * taps.
 */
package com.belvirix.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * The permission dialogs: why a permission is asked for, and the way to the app's settings page.
 */
public class DialogHelper {

    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Activity topActivity = ActivityUtils.getTopActivity();
        // Without a top activity no dialog appears, so shouldRequest.again is never called from
        // here.
        if (topActivity == null) {
            return;
        }
        new AlertDialog.Builder(topActivity)
                .setTitle("提示")
                .setMessage("您已拒绝我们申请授权，请同意授权，否则功能无法正常使用！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm passes true and cancel passes false; since the dialog is not
                        // cancelable, these two buttons are the only ways out.
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public static void showOpenAppSettingDialog() {
        // The no-argument form uses a generic message; TXYFragment passes its own storage-specific
        // text instead.
        showOpenAppSettingDialog("我们需要一些您拒绝或系统申请失败的权限，请手动设置到页面授权，否则功能无法正常使用！");
    }

    public static void showOpenAppSettingDialog(String message) {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new AlertDialog.Builder(topActivity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirm opens the settings page; cancel just closes the dialog, and
                        // the caller is told of neither choice.
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create()
                .show();
    }
}
