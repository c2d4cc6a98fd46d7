/*
 * Keeps one session identifier for the app, reused when the app comes back within 30 seconds of
 * going to the background and replaced otherwise. The identifier and the exit time are held in
 * memory and also stored through LocaleUtils, so a restarted process can resume the previous
 * session.
 */
package app.session;

import android.content.Context;

import java.util.UUID;

import storage.LocaleUtils;

public class SessionManager {
    public String sessionId = null;
    /**
     * Zero means not yet known in this process, and isWithinSessionTimeout then reads the stored
     * value.
     */
    public long lastExitTime = 0;

    public SessionManager() {}

    public abstract static class SessionManagerHolder {
        public static final SessionManager INSTANCE = new SessionManager();
        public static SessionManager get() {
            return INSTANCE;
        }
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.get();
    }

    public final void saveExitTime(Context context, long exitTime) {
        LocaleUtils.putLong(context, "AppExitTime", exitTime);
    }

    public final long loadExitTime(Context context) {
        return LocaleUtils.getLong(context, "AppExitTime", 0L);
    }

    public final void saveSessionId(Context context, String sessionId) {
        LocaleUtils.putString(context, "AppSessionId", sessionId);
    }

    public final String loadSessionId(Context context) {
        return LocaleUtils.getString(context, "AppSessionId", "");
    }

    public final boolean isWithinSessionTimeout(Context context) {
        if (lastExitTime == 0) {
            lastExitTime = loadExitTime(context);
        }

        long diff = System.currentTimeMillis() - lastExitTime;

        // Times are in milliseconds, so the window is 30 seconds: an exit at 1000 and a current
        // time of 21000 give a difference of 20000, so the session resumes. A clock behind the
        // exit time gives a non-positive difference and a new session.
        return diff > 0 && diff < 30000;
    }

    public void markExitTime(Context context) {
        lastExitTime = System.currentTimeMillis();
        saveExitTime(context, lastExitTime);
    }

    public final String newSessionId() {
        return UUID.randomUUID().toString();
    }

    public void startNewSession(Context context) {
        sessionId = newSessionId();
        saveSessionId(context, sessionId);
    }

    public void resumeOrStartSession(Context context) {
        if (!isWithinSessionTimeout(context)) {
            startNewSession(context);
        } else {
            sessionId = loadSessionId(context);
        }
    }

    /**
     * The session is created or resumed on first request, so callers need not wait for a
     * foreground event.
     */
    public String getSessionId(Context context) {
        if (null == sessionId) {
            resumeOrStartSession(context);
        }

        return sessionId;
    }
}
