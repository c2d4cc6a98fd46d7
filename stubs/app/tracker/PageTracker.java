// Stand-in for the analytics SDK's page/event tracking facade. Nothing is sent anywhere: page
// resumes and pauses and common events are appended to an in-memory log that a test or a debug
// screen can read with getEvents().
package app.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageTracker {

    /** One logged call. */
    public static final class Event {
        public final String type;
        public final String group;
        public final String name;
        public final Map<String, String> values;
        public final long time;

        Event(String type, String group, String name, Map<?, ?> values) {
            this.type = type;
            this.group = group;
            this.name = name;
            Map<String, String> copy = new HashMap<>();
            if (values != null) {
                for (Map.Entry<?, ?> entry : values.entrySet()) {
                    copy.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            this.values = Collections.unmodifiableMap(copy);
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return type + " " + group + " " + name + " " + values;
        }
    }

    private static final int MAX_EVENTS = 1000;
    private static final List<Event> events = new ArrayList<>();
    public static void init(Context context) {
        add(new Event("init", null, context.getPackageName(), null));
    }

    public static void trackResume(Context context) {
        add(new Event("resume", null, context.getClass().getName(), null));
    }

    public static void trackPause(Context context) {
        add(new Event("pause", null, context.getClass().getName(), null));
    }

    public static void onCommon(Context context, String group, String event, Map map) {
        add(new Event("common", group, event, map));
    }

    /** The logged calls, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void add(Event event) {
        synchronized (events) {
            // Only the newest entries are kept, so a long run does not grow the log without end.
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event);
        }
    }
}
