package com.babyfunlib.api.asyc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.babyfunlib.api.requests.ApiError;

/**
 * Tells whether a call succeeded; when it didn't, shows the server's message, from any thread.
 */
public final class RequestErrorHandler {

    private RequestErrorHandler() {
    }

    /**
     * @return true when there is no error
     */
    public static boolean handleApiError(final ApiError error, Context context) {
        if (error == null) {
            return true;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String msg = error.getErrMsg();
                Toast.makeText(appContext, msg == null || msg.length() == 0 ? "请求失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }
}
