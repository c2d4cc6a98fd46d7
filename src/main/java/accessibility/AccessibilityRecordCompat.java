package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * AccessibilityRecord Compat
 */
public abstract class AccessibilityRecordCompat {

    /**
     * @param record AccessibilityRecord
     * @param view view
     * @param virtualDescendantId virtualDescendantId
     * @description: setSource
     */
    public static void setRecordSource(AccessibilityRecord record, View view,
                                             int virtualDescendantId) {
        // The record's source becomes the virtual node with this id under view, rather than the
        // view itself.
        record.setSource(view, virtualDescendantId);
    }

    /**
     * @param record AccessibilityRecord
     * @param maxScrollX maxScrollX
     * @description: setMaxScrollX
     */
    public static void setRecordMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        // These are plain pass-throughs with no checks, so a null record fails just as the direct
        // call would.
        record.setMaxScrollX(maxScrollX);
    }

    /**
     * @param record AccessibilityRecord
     * @param maxScrollY maxScrollY
     * @description: setMaxScrollY
     */
    public static void setRecordMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }
}
