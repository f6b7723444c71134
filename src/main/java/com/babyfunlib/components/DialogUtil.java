package com.babyfunlib.components;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and dismisses the app's progress dialogs.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static ProgressDialog showDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showDialogNoTitle(Context context, String message) {
        return showDialog(context, null, message);
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with the activity
            }
        }
    }
}
