/*
 * Tracks whether a view is expanded, plus a component id hint, and round-trips both through a
 * Bundle for instance state. Restoring an expanded state makes a CoordinatorLayout parent re-run
 * its dependent views' updates.
 */
package view.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Holds the expanded state of an {@link ExpandableWidget} and saves or restores it with a Bundle.
 */
public final class ExpandableViewHelper {
    public final View view;
    public boolean expanded;
    public int expandedComponentIdHint;

    public ExpandableViewHelper(ExpandableWidget view) {
        this.expanded = false;
        this.expandedComponentIdHint = 0;
        // The cast requires every ExpandableWidget passed in to be a View; any other
        // implementation throws ClassCastException here.
        this.view = (View) view;
    }

    public final void notifyParentDependents() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout parentCl = (CoordinatorLayout) parent;
            // Tells siblings that depend on this view to react to its changed state; a parent of
            // any other type gets no notification.
            parentCl.dispatchDependentViewsChanged(view);
        }
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // Missing keys fall back to collapsed and hint 0, the same values the constructor sets.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        // Only an expanded restore notifies dependents; restoring to collapsed leaves them
        // untouched.
        if (this.expanded) {
            notifyParentDependents();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle result = new Bundle();
        // These keys must match the ones read back in onRestoreInstanceState.
        result.putBoolean("expanded", this.expanded);
        result.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return result;
    }

    public void setExpandedComponentIdHint(int resourceId) {
        this.expandedComponentIdHint = resourceId;
    }
}
