/*
 * Mutable record of one split download session: its id, the requested module names, the callback
 * to report to, and finished and paused flags. Id, modules and callback have only getters. The two
 * flags have setters so they can change as the session progresses.
 */
package split.task;

import com.oplus.oms.split.full.splitdownload.DownloadCallback;

import java.util.List;

public class SplitDownloadTask {

    public int sessionId;
    public List<String> modules;
    public boolean finished;
    public DownloadCallback callback;
    public boolean paused;

    /**
     * All five values are taken as given; the modules list is not copied, so later changes to the
     * caller's list show through.
     */
    public SplitDownloadTask(int sessionId, List<String> modules, boolean finished, DownloadCallback callback, boolean paused) {
        this.sessionId = sessionId;
        this.modules = modules;
        this.finished = finished;
        this.callback = callback;
        this.paused = paused;
    }

    public int getSessionId() {
        return sessionId;
    }

    public List<String> getModules() {
        return modules;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
