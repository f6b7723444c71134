package com.babyfunlib.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One running GET: a page into a String or a file onto disk. Its callbacks run on the main thread.
 */
public class HttpHandler<T> implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;

    private final String target;

    private final AjaxCallBack<T> callBack;

    private volatile boolean stopped;

    public HttpHandler(String url, String target, AjaxCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.callBack = callBack;
    }

    /**
     * Cancels the request; no more callbacks follow.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            final int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(null, code, "服务器响应错误: " + code);
                return;
            }
            final long count = conn.getContentLength();
            InputStream in = conn.getInputStream();
            File file = target == null ? null : new File(target);
            if (file != null && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = file == null ? new ByteArrayOutputStream() : new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                final long loaded = current;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(count, loaded);
                    }
                });
            }
            out.close();
            in.close();
            if (stopped) {
                return;
            }
            @SuppressWarnings("unchecked")
            final T result = (T) (file == null ? new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8") : file);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        } catch (Exception e) {
            fail(e, 0, e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final Throwable t, final int errorNo, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    r.run();
                }
            }
        });
    }
}
