/*
 * The platform calls create once, then prepare whenever the menu is invalidated, then click and
 * destroy; every step defers to the view, and the only state held here is the view reference.
 */
package app.formula.input

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Selection and insertion menu of an ActionMenuTextView. The editor's own entries are dropped and
 * the view adds its own through prepareActionMenu; entries outside its allMenuIds are removed, the
 * view refreshes their enabled state in onCreateMenu, and clicks go to its onMenuItemClick. While
 * the menu shows, the view holds the mode in mActionMode so it can finish it.
 */
class ActionModeCallback(private val view: ActionMenuTextView) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        view.mActionMode = mode
        menu.clear()
        if (!view.prepareActionMenu(mode.menuInflater, menu)) {
            return false
        }
        val allowed = view.allMenuIds ?: emptySet()
        // Walks from the last item down, so removing an item never shifts an index still to be
        // visited.
        var i = menu.size() - 1
        while (i >= 0) {
            val item = menu.getItem(i)
            if (!allowed.contains(item.itemId)) {
                menu.removeItem(item.itemId)
            }
            i--
        }
        // An empty menu returns false, so the platform does not show the mode.
        return menu.size() > 0
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return view.onCreateMenu(menu)
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (view.onMenuItemClick(item)) {
            // Finishing after a handled click closes the menu.
            mode.finish()
            return true
        }
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // The check leaves alone a newer mode the view may already hold.
        if (view.mActionMode === mode) {
            view.mActionMode = null
        }
    }
}
