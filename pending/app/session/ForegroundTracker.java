package app.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground by counting started activities.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public boolean registered;
    public int startedCount = 0;
    public boolean inBackground = true;

    public ForegroundTracker() {
    }

    public abstract static class ForegroundTrackerHolder {
        public static final ForegroundTracker INSTANCE = new ForegroundTracker();

        public static ForegroundTracker get() {
            return INSTANCE;
        }

    }

    public static ForegroundTracker getInstance() {
        return ForegroundTrackerHolder.get();
    }

    /**
     * Guarded so the callbacks are added once; a second registration would count every start and
     * stop twice.
     */
    public synchronized void register(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public final boolean hasOneActivity() {
        return startedCount == 1;
    }

    public final boolean hasNoActivities() {
        return startedCount == 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs a session check only on the first resume after the app was in the background with
        // exactly one activity started. A dialog's pause and resume runs none. Moving from one
        // activity to another starts the new one before the old one stops, so the count reaches 2
        // and no check runs.
        if (hasOneActivity() && inBackground) {  // app came to the foreground
            inBackground = false;
            SessionManager.getInstance()
                    .resumeOrStartSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaches zero only when the last visible activity stops.
        startedCount--;

        if (hasNoActivities()) {  // app went to the background
            inBackground = true;
            SessionManager.getInstance()
                    .markExitTime(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }
}
