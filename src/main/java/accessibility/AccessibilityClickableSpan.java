/*
 * A text span whose click becomes an accessibility action: onClick puts spanId into a Bundle and
 * asks delegate to perform the action whose id is requestId, so the span's identity reaches
 * whatever handles that action.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * ClickableSpan that forwards its click to an accessibility action target
 */
public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat delegate;
    public final int requestId;

    public AccessibilityClickableSpan(int spanId,
                                      AccessibilityNodeInfoCompat delegate, int requestId) {
        this.spanId = spanId;
        this.delegate = delegate;
        this.requestId = requestId;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        // The span id goes into the action arguments under this fixed string key.
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        delegate.performAction(requestId, args);
    }
}
