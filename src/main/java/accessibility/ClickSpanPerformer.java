package accessibility;

import android.view.View;

/*
 * Performs an action on a host view.
 */
public interface ClickSpanPerformer {
    /**
     * Common base of the action types
     */
    abstract class ActionBase { }

    /**
     * These types have no members. Only which subtype is passed to perform tells one action from
     * another.
     */
    abstract class PerformActionB extends ActionBase { }
    abstract class PerformActionE extends ActionBase { }
    abstract class PerformActionH extends ActionBase { }

    abstract class PerformActionD extends ActionBase { }
    abstract class PerformActionG extends ActionBase { }

    abstract class PerformActionF extends ActionBase { }
    abstract class PerformActionC extends ActionBase { }

    /**
     * @param host host
     * @param action action
     * @return boolean
     */
    boolean perform(View host, final ActionBase action);
}
