// Stand-in for the split framework's install session state: a snapshot of one install session.
// Play Core's SplitInstallSessionState stand-in extends it.
package com.oplus.oms.split.full.core.splitinstall;

import android.app.PendingIntent;

import java.util.List;

public class OplusSplitInstallSessionState {

    private final int sessionId;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final List<String> moduleNames;
    private final PendingIntent resolutionIntent;

    protected OplusSplitInstallSessionState(int sessionId, int status, int errorCode, long bytesDownloaded,
                                            long totalBytesToDownload, List<String> moduleNames,
                                            PendingIntent resolutionIntent) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.resolutionIntent = resolutionIntent;
    }

    public int sessionId() {
        return sessionId;
    }

    /** The session status (Play Core's SplitInstallSessionStatus numbers). */
    public int status() {
        return status;
    }

    /** The error code (Play Core's split install error numbers); set when the session failed. */
    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public List<String> moduleNames() {
        return moduleNames;
    }

    /** The confirmation screen to show when the session waits for the user, else null. */
    public PendingIntent resolutionIntent() {
        return resolutionIntent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sessionId=" + sessionId + ", status=" + status
                + ", errorCode=" + errorCode + ", bytesDownloaded=" + bytesDownloaded
                + ", totalBytesToDownload=" + totalBytesToDownload + ", moduleNames=" + moduleNames + "}";
    }
}
