/*
 * Refreshes AboutActivity after its fragment container moves or resizes. The new and old bounds
 * are copied into two reused Rects, and only when they differ are setBackgroundColorById,
 * applyTouchDismiss and the zoom-view refresh run.
 */
package com.android.calculator2.activity

import android.graphics.Rect
import android.view.View
import com.coloros.calculator.R

class AboutActivityLayoutListener(
    private val rect: Rect,
    private val rect1: Rect,
    private val activity: AboutActivity
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        rect.set(left, top, right, bottom)
        rect1.set(oldLeft, oldTop, oldRight, oldBottom)
        // For example, (0,0,1080,2000) laid out again at the same bounds is skipped; after a
        // rotation to (0,0,2000,1080) the refresh runs.
        if (rect != rect1) {
            activity.setBackgroundColorById(R.id.ll_activity)
            activity.applyTouchDismiss(activity)
            AboutActivity.refreshLayout(activity)
        }
    }
}
