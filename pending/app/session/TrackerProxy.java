/*
 * Forwards each send to a Reporter chosen once, on first use, by AvailabilityChecker: LogHelper
 * when it reports available, FallbackReporter otherwise.
 */
package app.session;

import android.content.Context;

import model.ServiceType;
import util.AvailabilityChecker;

public class TrackerProxy implements Reporter {
    public Reporter delegate;

    public TrackerProxy() {}
    public abstract static class TrackerProxyHolder {
        public static TrackerProxy INSTANCE = new TrackerProxy();
        public static TrackerProxy get() {
            return INSTANCE;
        }
    }

    public static TrackerProxy getInstance() {
        return TrackerProxyHolder.get();
    }

    public final void initDelegate(Context context) {
        // Once set, the delegate is kept, so a later change in availability does not switch it.
        if (delegate != null) {
            return;
        }
        if (AvailabilityChecker.isAvailable(context)) {
            delegate = new LogHelper();
        } else {
            delegate = new FallbackReporter();
        }
    }

    @Override
    public void send(Context context, ServiceType service) {
        // Choosing the delegate here lets callers send without a separate setup call.
        initDelegate(context);
        delegate.send(context, service);
    }
}
