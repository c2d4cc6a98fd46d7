package app.mortgage.checklist

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.animation.FadeInterpolator

class FadeItemAnimator: DefaultItemAnimator() {
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preInfo: ItemHolderInfo,
        postInfo: ItemHolderInfo
    ): Boolean {
        dispatchChangeFinished(oldHolder, true)
        // The old view is removed at once rather than faded out, so only the new view animates;
        // its alpha is left opaque so it shows correctly when reused.
        oldHolder.itemView.alpha = 1f
        return animateFadeIn(newHolder, postInfo)
    }

    private fun animateFadeIn(holder: RecyclerView.ViewHolder, postInfo: ItemHolderInfo?): Boolean {
        val view = holder.itemView
        // Starting from 0 makes the fade begin fully transparent, even if the view was partly
        // visible.
        view.alpha = 0f
        view.animate()
            .alpha(1f)
            .setDuration(getAddDuration())
            .setInterpolator(FadeInterpolator())
            .withStartAction { dispatchChangeStarting(holder, false) }
            .withEndAction { dispatchChangeFinished(holder, false) }
            .start()
        // Returning true reports that an animation was started for this holder.
        return true
    }

    companion object {

    }
}
