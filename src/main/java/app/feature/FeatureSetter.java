/*
 * A two-call contract: callers pass their agreement state to initFeedback and an orientation value
 * to openFeedback.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;

/**
 * The help-and-feedback channel: set up the feedback SDK for this process, and open the feedback
 * screen from an activity with a requested orientation (-1 leaves it to the SDK).
 */
public interface FeatureSetter {
    void initFeedback(Context context, boolean hasAgree);

    void openFeedback(Activity activity, int orientation);
}
