// Stand-in for the analytics SDK's page/event tracking facade. Nothing is sent anywhere: page
// resumes and pauses and common events are dropped.
package app.tracker;

import android.content.Context;

import java.util.Map;

public class PageTracker {

    public static void init(Context context) {
    }

    public static void trackResume(Context context) {
    }

    public static void trackPause(Context context) {
    }

    public static void onCommon(Context context, String group, String event, Map map) {
    }
}
