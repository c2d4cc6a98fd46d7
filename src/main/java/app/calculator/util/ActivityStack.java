/*
 * Singleton registry of activities held through weak references in push order, so tracked
 * activities can still be garbage-collected. push must run before remove, finishOthers or
 * getCurrentActivity, because the stack is only created there.
 */
package app.calculator.util;

import android.app.Activity;

import com.android.calculator2.Calculator;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    public static ActivityStack instance;
    public Stack<WeakReference<Activity>> activities;

    public static boolean isActive(Activity activity) {
        // False for null, finishing or destroyed activities.
        return (activity == null || activity.isFinishing() || activity.isDestroyed()) ? false : true;
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ActivityStack getInstance() {
        ActivityStack activityStack;
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
            activityStack = instance;
        }
        return activityStack;
    }

    public void push(Activity activity) {
        if (this.activities == null) {
            this.activities = new Stack<>();
        }
        this.activities.add(new WeakReference<>(activity));
    }

    public void remove(Activity activity) {
        // Removes only the first entry whose referent is the same object; the loop breaks right
        // after removing because advancing the iterator over a modified Stack would throw
        // ConcurrentModificationException.
        Iterator<WeakReference<Activity>> it = this.activities.iterator();
        while (true) {
            if (it.hasNext()) {
                Reference<Activity> next = it.next();
                if (next.get() == activity) {
                    this.activities.remove(next);
                    break;
                }
            } else {
                break;
            }
        }
    }

    // Finishes every tracked activity except those of the given activity's class.
    public void finishOthers(Activity activity) {
        Class<?> cls;
        // A null argument keeps Calculator activities instead.
        if (activity == null) {
            cls = Calculator.class;
        } else {
            cls = activity.getClass();
        }
        WeakReference weakReference = null;
        int size = this.activities.size();
        for (int i = 0; i < size; i++) {
            WeakReference weakReference2 = this.activities.get(i);
            if (weakReference2 != null) {
                Activity activity2 = (Activity) weakReference2.get();
                if (activity2 == null) {
                    continue;
                }
                // If several entries share the class, the last one wins: for [Calculator A, Other,
                // Calculator B], Other is finished and only B's reference survives.
                if (cls == activity2.getClass()) {
                    weakReference = weakReference2;
                } else {
                    activity2.finish();
                }
            }
        }
        // Clearing also drops entries whose activity was already collected.
        this.activities.clear();
        if (weakReference != null) {
            this.activities.add(weakReference);
        }
    }

    /**
     * Returns the top entry's activity, except when the top is the Calculator class and more
     * entries exist: then the bottom entry (index 0) is used, so [A, B, Calculator] gives A.
     * Returns null when the stack is empty or the reference was cleared.
     */
    public Activity getCurrentActivity() {
        WeakReference weakReference;
        int size = this.activities.size();
        Activity activity = null;
        if (size > 0 && (weakReference = this.activities.get(size - 1)) != null) {
            Activity top = (Activity) weakReference.get();
            String name = top != null ? top.getClass().getName() : "";
            if (size > 1 && name.equals("com.android.calculator2.Calculator")) {
                weakReference = this.activities.get(0);
            }
            if (weakReference != null) {
                activity = (Activity) weakReference.get();
            }
        }
        return activity;
    }
}
