/*
 * Subclasses implement onSingleClick and route toolbar clicks to onClick. The listener remembers
 * only the last item it passed on and the time it did so.
 */
package menu;

import android.os.SystemClock;
import android.view.MenuItem;

/**
 * Toolbar item clicks with repeated taps filtered out: a click on the same item within
 * MIN_CLICK_INTERVAL of the last one that was passed on is dropped.
 */
public abstract class ToolbarMenuListener {
    private static final long MIN_CLICK_INTERVAL = 500L;
    private long lastClickTime = 0L;
    private int lastItemId = 0;

    public abstract void onSingleClick(MenuItem item);

    public void onClick(MenuItem item) {
        if (item == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A tap on a different item always passes: items A then B, 100 ms apart, both fire, while
        // A twice, 100 ms apart, fires once. Elapsed realtime is used, so changes to the wall
        // clock have no effect.
        if (item.getItemId() == lastItemId && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastItemId = item.getItemId();
        lastClickTime = now;
        onSingleClick(item);
    }
}
