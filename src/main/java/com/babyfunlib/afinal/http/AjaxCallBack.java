package com.babyfunlib.afinal.http;

/**
 * What a request reports, always on the main thread; override what you need.
 *
 * @param <T> String for a page, File for a download
 */
public class AjaxCallBack<T> {

    public void onStart() {
    }

    /**
     * @param count   the total bytes (-1 when unknown)
     * @param current the bytes so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
