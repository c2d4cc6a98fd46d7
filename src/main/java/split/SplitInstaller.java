/*
 * Declares an installer that exposes a SplitConfiguration, is initialized with a Context, updates
 * Resources and attaches to an Application; the interface itself enforces no call order.
 */
package split;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.oplus.oms.split.full.core.SplitConfiguration;

public interface SplitInstaller {
    SplitConfiguration getConfiguration();

    void initialize(Context context, SplitConfiguration splitConfiguration);

    void updateResources(Resources resources);

    void attachApplication(Application application);
}
