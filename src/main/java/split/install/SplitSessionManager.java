/*
 * Contract for a registry of split-install session states keyed by session id, with operations to
 * add, look up, update, change status, cancel, and register a state listener.
 */
package split.install;

import com.oplus.oms.split.full.core.splitinstall.SplitInstallStateListener;

import java.util.List;

public interface SplitSessionManager {

    void registerListener(SplitInstallStateListener listener);

    void updateSession(int sessionId, SplitInstallSessionState2 update);

    void setSessionStatus(int sessionId, int status);

    SplitInstallSessionState2 getSession(int sessionId);

    List getSessions();

    void addSession(SplitInstallSessionState2 update);

    boolean hasActiveSessions();

    boolean cancelSessions(List sessions);
}
