/*
 * Mutable record of one split-install session's progress, meant to be filled in step by step and
 * then exported. The constructor fixes the session id and the four module-related lists; status,
 * error code, byte counts and intents are assigned afterwards, directly or through the setters.
 * toBundle copies a subset into a Bundle under string keys, leaving out languages, moduleTypes and
 * extraInfo.
 */
package split.install;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class SplitInstallSessionState2 {
    public final List languages;
    public final List moduleNames;
    public final List moduleTypes;
    public final List extraInfo;
    public int sessionId;
    public int status;
    public int errorCode;
    public long bytesDownloaded;
    public long totalBytesToDownload;
    public PendingIntent userConfirmationIntent;
    public List splitFileIntents;

    /**
     * The inequality check skips redundant writes; the end state matches a plain assignment.
     */
    public final void setStatus(int value) {
        if (status != value) {
            status = value;
        }
    }

    public final void setBytesDownloaded(long value) {
        if (bytesDownloaded != value) {
            bytesDownloaded = value;
        }
    }

    public SplitInstallSessionState2(
            int sessionId,
            List moduleNames,
            List languages,
            List moduleTypes,
            List extraInfo
    ) {
        super();
        this.sessionId = sessionId;
        this.moduleNames = moduleNames;
        this.languages = languages;
        this.moduleTypes = moduleTypes;
        this.extraInfo = extraInfo;
    }

    /**
     * A null state yields null rather than an empty bundle.
     */
    public static Bundle toBundle(SplitInstallSessionState2 sessionState) {
        if (sessionState == null) return null;
        Bundle bundle = new Bundle();
        bundle.putInt("session_id", sessionState.sessionId);
        bundle.putInt("status", sessionState.status);
        bundle.putInt("error_code", sessionState.errorCode);
        bundle.putLong("total_bytes_to_download", sessionState.totalBytesToDownload);
        bundle.putLong("bytes_downloaded", sessionState.bytesDownloaded);
        // These casts require moduleNames and splitFileIntents to be ArrayList instances or null;
        // any other List implementation throws ClassCastException here.
        bundle.putStringArrayList("module_names", (ArrayList<String>) sessionState.moduleNames);
        bundle.putParcelable("user_confirmation_intent", sessionState.userConfirmationIntent);
        bundle.putParcelableArrayList("split_file_intents", (ArrayList<? extends Parcelable>) sessionState.splitFileIntents);
        return bundle;
    }
}
