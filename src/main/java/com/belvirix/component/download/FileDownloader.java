/*
 * Wraps FinalHttp's file download so callers see one IDownloadCallback. download starts a transfer
 * of url to target and relays each start, progress, success and failure event to the registered
 * callback. Each relayed event calls downloadCallback directly, so registerCallback must come
 * before download. stopLoad acts on the handler stored by download, so it must follow a download
 * call.
 */
package com.belvirix.component.download;

import android.content.Context;

import com.babyfunlib.afinal.http.AjaxCallBack;
import com.babyfunlib.afinal.http.HttpHandler;
import com.babyfunlib.afinal.utils.FinalHttp;

import java.io.File;

public class FileDownloader {
    private Context context;
    private HttpHandler<File> handler;
    private IDownloadCallback downloadCallback;
    private FinalHttp fh;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void download(String url, String target) {
        fh = new FinalHttp();
        // Each call replaces handler, so stopLoad reaches only the most recent transfer.
        handler = fh.download(url, target, new AjaxCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                downloadCallback.onStarted();
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // count and current pass through unchanged from AjaxCallBack.
                downloadCallback.onLoading(count, current);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                downloadCallback.onSuccess();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Only the message reaches the callback; the throwable and errorNo are dropped.
                downloadCallback.onFailed(strMsg);
            }

        });
    }

    public void stopLoad() {
        handler.stop();
    }

    public void registerCallback(IDownloadCallback cb) {
        this.downloadCallback = cb;
    }

    public void unRegisterCallback() {
        this.downloadCallback = null;
    }
}
