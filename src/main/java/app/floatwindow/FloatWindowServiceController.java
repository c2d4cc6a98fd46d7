/*
 * Process-wide controller that weakly tracks open Calculator activities, starts and stops the
 * floating-window foreground service, and holds hidden and dragging flags set and read elsewhere.
 * showFloatWindow first sends one tracked activity to the back, or finishes its task affinity, and
 * then starts the service with the application context. stopFloatWindow stops the service, reusing
 * the stored intent or making one if none exists. The single instance is created by the nested
 * holder class when it is first accessed.
 */
package app.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.android.calculator2.Calculator;
import com.android.calculator2.floatwindow.FloatWindowService;

import java.util.WeakHashMap;

import app.calculator.util.LogUtils;

public class FloatWindowServiceController {

    public Intent floatWindowIntent;

    /**
     * Used as a set with null values; weak keys let a destroyed activity be collected without
     * calling removeActivity.
     */
    public WeakHashMap<Calculator, Calculator> activities;

    public boolean hidden = false;

    public boolean dragging;

    private FloatWindowServiceController() {
    }

    /**
     * Singleton pattern
     *
     * @return instance
     */
    public static FloatWindowServiceController getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean hasActivities() {
        // False both before any activity was added and after all were removed or collected.
        return activities != null && activities.size() > 0;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getDragging() {
        return dragging;
    }

    public void addActivity(Calculator activity) {
        if (activities == null) {
            activities = new WeakHashMap<>();
        }
        // Adding the same activity twice leaves one entry.
        activities.put(activity, null);
    }

    public void removeActivity(Calculator activity) {
        if (activities != null) {
            activities.remove(activity);
            LogUtils.debug("FloatWindowServiceController", "removeActivity, current Activity size =" + activities.size());
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void showFloatWindow(Context context, boolean finishAffinity) {
        if (hasActivities()) {
            // WeakHashMap iteration order is unspecified, so which activity is acted on is
            // arbitrary; the loop stops after the first.
            for (Calculator activity : activities.keySet()) {
                if (finishAffinity) {
                    activity.finishAffinity();
                } else {
                    activity.moveTaskToBack(true);
                }
                // one activity is enough
                break;
            }
        }

        // The application context ties the intent and the service start to the app rather than to
        // the activity being moved or finished.
        context = context.getApplicationContext();
        floatWindowIntent = new Intent(context, FloatWindowService.class);
        // A service started this way must call startForeground soon after it starts, or the
        // platform stops the app.
        context.startForegroundService(floatWindowIntent);
    }

    /**
     * Stop FloatWindowService.
     *
     * @param context context.
     */
    public void stopFloatWindow(Context context) {
        context = context.getApplicationContext();
        // Covers a stop with no earlier start in this process; stopService matches the service by
        // its component, so a fresh intent works.
        if (floatWindowIntent == null) {
            floatWindowIntent = new Intent(context, FloatWindowService.class);
        }
        context.stopService(floatWindowIntent);
    }

    /**
     * Class loading of this holder creates the instance once, thread-safely, on first getInstance.
     */
    public abstract static class InstanceHolder {
        public static final FloatWindowServiceController instance = new FloatWindowServiceController();

        public static FloatWindowServiceController getInstance() {
            return instance;
        }
    }
}
