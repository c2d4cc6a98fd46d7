package app.formula.input

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.widget.EditTextBase

abstract class ActionMenuTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
      EditTextBase(context, attrs, defStyleAttr) {

      
    // Action mode under which the context menu is shown, or null if there is none.
    var mActionMode: ActionMode? = null

    protected val actionModeCallback = ActionModeCallback(this)

    init {
        customInsertionActionModeCallback = actionModeCallback
        customSelectionActionModeCallback = actionModeCallback

    }

    abstract fun onCreateMenu(menu: Menu) : Boolean


    open fun prepareActionMenu(menuInflater: MenuInflater, menu: Menu): Boolean {
        if (isFocusableInTouchMode && hasSelection()) {
            // Some selected text: scroll it into view, starting just before the selection
            // where there is a character there.
            if (selectionStart > 0) {
                bringPointIntoView(selectionStart - 1)
            } else {
                bringPointIntoView(selectionStart)
            }
        }
        return true
    }

    abstract val allMenuIds: Set<Int?>?

    abstract fun onMenuItemClick(item: MenuItem): Boolean

    /**
     * Finish current actionMode, if any.  Return true if an actionMode
     * was finished.
     */
    fun finishActionMode(): Boolean {
        if (mActionMode != null) {
            mActionMode!!.finish()
            return true
        }
        return false
    }
}
