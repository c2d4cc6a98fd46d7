// Stand-in for the vendor's self-update (SAU) SDK. A phone without the vendor update service has
// no newer version of the app to offer: a check runs, finds no update and shows nothing.
package sau;

import android.content.Context;
import android.util.Log;

public class SauUpdateManager {

    private static final String TAG = "SauUpdateManager";

    private final Context context;

    SauUpdateManager(Context context, int dialogTheme) {
        this.context = context;
    }

    /** Whether an update check may run now. */
    public boolean shouldCheck() {
        return true;
    }

    /**
     * Looks for a newer version of this app. There is none, so no update dialog (which would
     * use the builder's theme) is shown.
     */
    public void checkUpdate() {
        Log.i(TAG, "checkUpdate " + context.getPackageName() + ": no update available");
    }

    public static class SauUpdateManagerBuilder {
        private final Context context;
        private final int dialogTheme;

        public SauUpdateManagerBuilder(Context context, int dialogTheme) {
            this.context = context;
            this.dialogTheme = dialogTheme;
        }

        public SauUpdateManager build() {
            return new SauUpdateManager(context, dialogTheme);
        }
    }
}
