// Stand-in for Play Core's split install session state: a snapshot of one install session, made
// from the Bundle the install service reports it in (split.install.SplitInstallSessionState2's
// toBundle layout).
package com.google.android.play.core.splitinstall;

import android.app.PendingIntent;
import android.os.Bundle;

import com.oplus.oms.split.full.core.splitinstall.OplusSplitInstallSessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplitInstallSessionState extends OplusSplitInstallSessionState {

    SplitInstallSessionState(int sessionId, int status, int errorCode, long bytesDownloaded,
                             long totalBytesToDownload, List<String> moduleNames, PendingIntent resolutionIntent) {
        super(sessionId, status, errorCode, bytesDownloaded, totalBytesToDownload, moduleNames, resolutionIntent);
    }

    /**
     * No languages are read into the state, unlike Play Core's session state, which also reports
     * them.
     */
    public static SplitInstallSessionState model(Bundle bundle) {
        ArrayList<String> names = bundle.getStringArrayList("module_names");
        return new SplitInstallSessionState(
                bundle.getInt("session_id"),
                bundle.getInt("status"),
                bundle.getInt("error_code"),
                bundle.getLong("bytes_downloaded"),
                bundle.getLong("total_bytes_to_download"),
                names != null ? Collections.unmodifiableList(new ArrayList<>(names)) : Collections.emptyList(),
                bundle.getParcelable("user_confirmation_intent"));
    }
}
