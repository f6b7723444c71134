package com.babyfunlib.afinal.utils;

import com.babyfunlib.afinal.http.AjaxCallBack;
import com.babyfunlib.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GET requests in the background; the callbacks come on the main thread.
 */
public class FinalHttp {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public HttpHandler<String> get(String url, AjaxCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<String>(url, null, callBack);
        executor.execute(handler);
        return handler;
    }

    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, callBack);
        executor.execute(handler);
        return handler;
    }
}
