/*
 * Callback contract receiving a session's new state or its module list by id.
 */
package split.install;

import java.util.List;

public interface SessionStatusListener {

    void onSessionUpdated(int sessionId, SplitInstallSessionState2 state);

    void onSessionModules(int sessionId, List sessionModules);
}
