/*
 * Receives the download lifecycle events that FileDownloader relays.
 */
package com.belvirix.component.download;

public interface IDownloadCallback {
    void onStarted();
    void onLoading(long count, long current);
    void onSuccess();
    void onFailed(String strMsg);
}
