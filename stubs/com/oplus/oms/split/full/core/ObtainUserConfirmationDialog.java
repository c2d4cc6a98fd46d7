// Stand-in for the split framework's confirmation screen base. The install service opens it
// (through the session's resolution intent) before downloading; the subclass asks the user and
// answers with onUserConfirm or onUserCancel, which start or cancel the session's download.
// Closing the screen without an answer cancels the session too.
package com.oplus.oms.split.full.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.oms.split.full.core.splitinstall.SplitInstallSupervisor;

import split.install.SplitInstallSessionState2;

public class ObtainUserConfirmationDialog extends Activity {

    private int sessionId = -1;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getIntExtra(SplitInstallSupervisor.EXTRA_SESSION_ID, -1);
        }
        if (checkInternParametersIllegal()) {
            finish();
        }
    }

    /** True when this screen was not opened for a session that is waiting for the user. */
    protected boolean checkInternParametersIllegal() {
        SplitInstallSessionState2 session = session();
        return session == null || session.status != SplitInstallSupervisor.STATUS_REQUIRES_USER_CONFIRMATION;
    }

    /** How many bytes the download needs. */
    protected long getRealTotalBytesNeedToDownload() {
        SplitInstallSessionState2 session = session();
        if (session != null) {
            return session.totalBytesToDownload;
        }
        Intent intent = getIntent();
        return intent != null ? intent.getLongExtra(SplitInstallSupervisor.EXTRA_TOTAL_BYTES, 0L) : 0L;
    }

    protected void onUserConfirm() {
        answered = true;
        SplitInstallSupervisor supervisor = SplitInstallSupervisor.peek();
        if (supervisor != null) {
            supervisor.confirm(sessionId);
        }
        setResult(RESULT_OK, new Intent().putExtra(SplitInstallSupervisor.EXTRA_SESSION_ID, sessionId));
    }

    protected void onUserCancel() {
        answered = true;
        SplitInstallSupervisor supervisor = SplitInstallSupervisor.peek();
        if (supervisor != null) {
            supervisor.decline(sessionId);
        }
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !answered) {
            SplitInstallSupervisor supervisor = SplitInstallSupervisor.peek();
            if (supervisor != null) {
                supervisor.decline(sessionId);
            }
        }
        super.onDestroy();
    }

    private SplitInstallSessionState2 session() {
        SplitInstallSupervisor supervisor = SplitInstallSupervisor.peek();
        return supervisor != null && sessionId != -1 ? supervisor.getSession(sessionId) : null;
    }
}
