// Stand-in for the split framework's download callback: told, on the main thread, when a
// download starts, how far it is, and when it completes or fails (with a split install error
// code).
package com.oplus.oms.split.full.splitdownload;

public interface DownloadCallback {

    void onStart(long totalBytes);

    void onProgress(long bytesDownloaded, long totalBytes);

    void onCompleted();

    void onError(int errorCode);
}
