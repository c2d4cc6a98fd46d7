// Stand-in for the split framework's module downloader. There is no module server on this phone
// and the stand-in modules already ship with the app, so a download is the transfer of the
// requested size in 1 MiB steps, reported on the main thread; it fails with a network error
// (-6) while the phone has no network, or has only a metered one when that is not allowed.
package com.oplus.ocs.oms.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.oplus.oms.split.full.splitdownload.DownloadCallback;
import com.oplus.oms.split.full.splitdownload.DownloadRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OmsDownloader {

    public static final int ERROR_NETWORK = -6;
    private static final long STEP_BYTES = 1024L * 1024L;

    private final long stepDelayMillis;
    private final boolean allowMeteredNetwork;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Integer> canceled = new HashSet<>();

    /**
     * @param stepDelayMillis     pause between two progress steps (0: as fast as the main thread
     *                            runs them)
     * @param allowMeteredNetwork whether a metered (mobile) network may be used
     */
    public OmsDownloader(long stepDelayMillis, boolean allowMeteredNetwork) {
        this.stepDelayMillis = stepDelayMillis;
        this.allowMeteredNetwork = allowMeteredNetwork;
    }

    public void startDownload(final Context context, final int sessionId, List<DownloadRequest> requests,
                              final DownloadCallback callback) {
        long total = 0;
        for (DownloadRequest request : requests) {
            total += request.getTotalBytes();
        }
        final long totalBytes = total;
        synchronized (canceled) {
            canceled.remove(sessionId);
        }
        handler.post(() -> {
            if (isCanceled(sessionId)) {
                return;
            }
            if (!networkUsable(context)) {
                callback.onError(ERROR_NETWORK);
                return;
            }
            callback.onStart(totalBytes);
            step(context, sessionId, 0, totalBytes, callback);
        });
    }

    public void cancel(int sessionId) {
        synchronized (canceled) {
            canceled.add(sessionId);
        }
    }

    private void step(final Context context, final int sessionId, final long done, final long total,
                      final DownloadCallback callback) {
        handler.postDelayed(() -> {
            if (isCanceled(sessionId)) {
                return;
            }
            if (!networkUsable(context)) {
                callback.onError(ERROR_NETWORK);
                return;
            }
            long now = Math.min(total, done + STEP_BYTES);
            callback.onProgress(now, total);
            if (now >= total) {
                callback.onCompleted();
            } else {
                step(context, sessionId, now, total, callback);
            }
        }, stepDelayMillis);
    }

    private boolean isCanceled(int sessionId) {
        synchronized (canceled) {
            return canceled.contains(sessionId);
        }
    }

    private boolean networkUsable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return allowMeteredNetwork || !manager.isActiveNetworkMetered();
    }
}
