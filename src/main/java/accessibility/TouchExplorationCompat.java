package accessibility;

import android.view.accessibility.AccessibilityManager;

/**
 * TouchExploration listener adaptor
 */
public abstract class TouchExplorationCompat {

    /**
     * TouchExploration listener
     */
    public interface TouchExplorationStateListener {
        /**
         * Called when the touch exploration enabled state changes.
         * @param enabled enabled
         */
        void onTouchExplorationStateChanged(boolean enabled);
    }


    /**
     * add Touch Exploration listener
     * @param manager manager
     * @param listener listener
     * @return true if succeed false if fail
     */
    public static boolean addTouchExplorationListener(
            AccessibilityManager manager, TouchExplorationStateListener listener) {
        // Each call wraps the listener in a new adapter. Adding the same listener twice gives two
        // adapters that are equal to each other.
        return manager.addTouchExplorationStateChangeListener(
                new TouchExplorationListenerAdapter(listener));
    }

    /**
     * remove Touch Exploration listener
     * @param manager manager
     * @param listener listener
     * @return true if succeed false if fail
     */
    public static boolean removeTouchExplorationListener(
            AccessibilityManager manager, TouchExplorationStateListener listener) {
        // A fresh adapter can undo an earlier add only because equals and hashCode defer to the
        // wrapped listener, so a lookup by equality finds the adapter that was added.
        return manager.removeTouchExplorationStateChangeListener(
                new TouchExplorationListenerAdapter(listener));
    }

    /**
     * @param manager manager
     * @return true if is active false if not
     * @description: check is Touch Exploration active
     */
    public static boolean isTouchExplorationActive(AccessibilityManager manager) {
        return manager.isTouchExplorationEnabled();
    }


    /**
     * TouchExploration Listener adapter delegate
     */
    public static final class TouchExplorationListenerAdapter implements
            AccessibilityManager.TouchExplorationStateChangeListener {
        public final TouchExplorationStateListener listener;

        public TouchExplorationListenerAdapter(TouchExplorationStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTouchExplorationStateChanged(boolean enabled) {
            listener.onTouchExplorationStateChanged(enabled);
        }

        /**
         * Two adapters are equal when their wrapped listeners are equal. The listener must not be
         * null, because equals and hashCode call it directly.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof  TouchExplorationListenerAdapter)) {
                return false;
            }
            TouchExplorationListenerAdapter that = (TouchExplorationListenerAdapter) object;
            return listener.equals(that.listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
