/*
 * Places keypad keys on a science-sized grid, taking each child's row and column from its
 * LayoutParams, then uses scale, translation, elevation and alpha to make the inner block of keys
 * (grid row 2 and below, column 1 and right) look like the larger normal keypad while the
 * remaining keys fade. onMeasure derives key sizes and gaps, onLayout positions the children and
 * sets the scale ratios, and the static sFoldMode picks computeFoldLayout or computeNormalLayout
 * to precompute offsets for the progress methods. History-drawer slides reach applyProgress
 * directly, while openScience and closeScience rebuild AnimatorSets; outside fold mode their
 * update listeners keep the shared scienceDefaultValue current, so a later animation starts where
 * the last one stopped. In fold mode the grid view itself is scaled about its bottom end corner,
 * and otherwise each key is scaled and moved on its own.
 */
package com.android.calculator2.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import anim.ScienceAnimatorListener;
import com.coloros.calculator.R;

import java.util.ArrayList;

import ui.res.Styleable;
import app.calculator.display.PowerStateListener;
import app.calculator.util.AnimationInterpolators;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.LogUtils;

/**
 * Lays out children in a row and column grid taken from LayoutParams, and moves them between
 * the science layout and the normal layout as the history drawer slides or the open and close
 * animators run.
 */
public class CalculatorGrid extends FrameLayout implements CalculatorDrawerLayout.DrawerListener {
    public HistoryChangeListener historyChangeListener = null;
    public int childHeight;
    public int childWidth;
    public CloseCallback callback;
    public int columnCount;
    /**
     * Extra rightward shift for block columns 0 to 2 that applyNormalProgress adds to keys fading
     * out during a history slide; at progress 0.5 a key in block column 0 moves 70 further.
     */
    public int[] columnOffsets = {140, 80, 20};
    public SparseArray<ArrayList<View>> columnViews;
    /**
     * Per-cell offset from computeCellOffsets that moves a key from its science cell onto its
     * normal-keypad cell, indexed [row][column] and sized rowCount by columnCount in
     * readAttributes.
     */
    public float[][] cellTranslationX;
    public float[][] cellTranslationY;
    /**
     * Shared science-to-normal progress: 0 is the science pose and 1 the scaled normal pose.
     * ProgressUpdateListener keeps it current and ensureAnimators builds new animators from it, so
     * a reversed animation resumes mid-way.
     */
    public float scienceDefaultValue = 1.0F;
    /**
     * Science key height over normal key height, the inverse of scaleY; set with widthRatio in
     * computeFoldLayout and used as the end scale in applyScienceProgress.
     */
    public float heightRatio;
    public int gridSpace;
    public int zoomGridSpace;
    public boolean openScience = false;
    public int navigationBarPaddingBottom;
    public int normalButtonHeight;
    public int normalButtonWidth;
    public int normalChildHeight;
    public int normalChildWidth;
    public int minScienceOffset;
    public boolean openHistory = false;
    public int paddingEnd;
    public int paddingStart;
    public int rowCount;
    /**
     * Six vertical history-pose targets, one per block row counted from the top, filled bottom-up
     * by computeFoldLayout or computeNormalLayout.
     */
    public float[] rowShifts;
    public SparseArray<ArrayList<View>> rowViews;
    public int scienceButtonHeight;
    public int scienceButtonWidth;
    public int scienceWidthOffset;
    public int scienceHeightOffset;
    public int horizontalGap;
    public int verticalGap;
    public int topOffset;
    public int translationZ;
    public int portKeyboardHeight;
    public int portNormalKeyboardHeight;
    /**
     * Translation that the block key at row 0, column 2 reaches when a history slide gets to 1.
     */
    public float childOriginX;
    public float childOriginY;
    /**
     * Per-column and per-row distances that applyTranslation uses to pull keys together in fold
     * mode; divided by the grid's scale because they act inside the scaled grid.
     */
    public float columnStep;
    public float rowStep;
    /**
     * Normal key size over science key size, recomputed on every onLayout; a 150-pixel normal key
     * over a 100-pixel science key gives 1.5.
     */
    public float scaleX;
    public float scaleY;
    public float widthRatio;
    public AnimatorSet closeScienceAnimator;
    public Animator.AnimatorListener closeScienceAnimatorListener = null;
    public AnimatorSet openScienceAnimator;
    public Animator.AnimatorListener openScienceAnimatorListener = null;
    // When set, the grid itself is scaled instead of animating each button.
    public static boolean sFoldMode = false;
    public int measuredWidth;
    public boolean zoomMode = false;
    public int gridWidth;
    public int zoomChildWidth;
    public int defaultScienceHeight;
    public int defaultScienceWidth;
    /**
     * True only while the drawer sits strictly between fully closed and fully open.
     */
    public boolean historyAnimatorOffset = false;
    public boolean animating = false;
    /** The panel that follows the keypad's history pose, if the layout has one. */
    public LinkedPanel linkedPanel = null;
    public boolean slowFade = false;

    public ScienceAnimatorListener progressListener = null;
    public PowerStateListener powerStateListener = null;
    /**
     * True while the device is half opened flat on a table; the science keys then stay shown.
     */
    public boolean tabletopMode = false;
    /**
     * Science state saved on entering tabletop mode and read back by exitTabletopMode.
     */
    public boolean openScienceBeforeTabletop = false;

    /**
     * Attributes are read here, so sizes and the cell arrays exist before the first measure.
     */
    public CalculatorGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(attributeSet);
    }

    /**
     * Moves key translations along with the animator: fraction 0 leaves keys in place and 1
     * applies the full collapsed offsets.
     */
    private void updateOpenProgress(ValueAnimator valueAnimator) {
        applyTranslation(valueAnimator.getAnimatedFraction());
    }

    /**
     * Mirror of updateOpenProgress: keys start at the full collapsed offsets and reach zero
     * translation as the fraction reaches 1.
     */
    private void updateCloseProgress(ValueAnimator valueAnimator) {
        applyTranslation(1.0f - valueAnimator.getAnimatedFraction());
    }

    /**
     * Puts keys straight into the scaled normal pose used outside fold mode when science is
     * closed: lerp is passed the fraction 1, giving scaleX and scaleY as scales and the full cell
     * offset as translation, and keys in rows 0-1 or column 0 become invisible.
     */
    public void applyScale() {
        float defaultScale = CalculatorUtils.lerp(1.0F, 1.0F, scaleX);
        float verticalScale = CalculatorUtils.lerp(1.0F, 1.0F, scaleY);
        for (int i = 0; i < getChildCount(); ++i) {
            // FrameLayout children, and every child in zoom mode, get one uniform scale, the
            // smaller factor, to keep their aspect ratio; setViewScale only acts on FrameLayout
            // views.
            if (zoomMode || (getChildAt(i) instanceof FrameLayout )) {
                if (defaultScale < verticalScale) {
                    setViewScale(getChildAt(i), defaultScale, defaultScale);
                } else {
                    setViewScale(getChildAt(i), verticalScale, verticalScale);
                }
            } else {
                getChildAt(i).setScaleX(defaultScale);
                getChildAt(i).setScaleY(verticalScale);
            }
            // COUIButton children also receive both factors for their own compensation.
            if (getChildAt(i) instanceof COUIButton) {
                ((COUIButton) getChildAt(i)).setScaleCompensation(defaultScale, verticalScale);
            }
            // Children without grid LayoutParams or without a row and column are scaled but never
            // moved.
            if (!(getChildAt(i).getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
            if (layoutParams.row == Integer.MIN_VALUE || layoutParams.column == Integer.MIN_VALUE) {
                continue;
            }
            float translationX = CalculatorUtils.lerp(1.0F, 0.0F, cellTranslationX[layoutParams.row][layoutParams.column]);
            float translationY = CalculatorUtils.lerp(1.0F, 0.0F, cellTranslationY[layoutParams.row][layoutParams.column]);
            getChildAt(i).setTranslationX(translationX);
            getChildAt(i).setTranslationY(translationY);
            getChildAt(i).setTranslationZ(translationZ);
            if (layoutParams.row < 2 || layoutParams.column < 1) {
                getChildAt(i).setAlpha(0.0f);
            }
        }
    }

    /**
     * For a FrameLayout with one child button, that button's text is scaled by value; with two
     * children the second is scaled on both axes. The background is then replaced and n and n2 are
     * halved into side and top-bottom padding, so 20 and 10 give 10 on each side and 5 above and
     * below. Other views are left as they are.
     */
    public void applyFoldButtonScale(View view, int n ,int n2, float value){
        if (view instanceof FrameLayout ){
            FrameLayout button = (FrameLayout) view;
            if (button.getChildCount() == 1){
                if (button.getChildAt(0) != null && button.getChildAt(0) instanceof COUIButton){
                    ((COUIButton)button.getChildAt(0)).applyTextScale(1, value, false);
                }
            }else if(button.getChildCount() == 2){
                if (button.getChildAt(1) != null && button.getChildAt(1) instanceof COUIButton){
                    ((COUIButton)button.getChildAt(1)).setScaleX(value);
                    ((COUIButton)button.getChildAt(1)).setScaleY(value);
                }
            }
            view.setBackgroundResource(R.drawable.fold_button_origin_number_bg);
            view.setPadding(n/2, n2/2, n/2, n2/2);
            view.invalidate();
        }
    }

    /**
     * Views that are not FrameLayouts are ignored.
     */
    public void setViewScale(View view, float scaleX, float scaleY){
        if (view instanceof FrameLayout ){
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
        }
    }

    /**
     * Routes a history-drawer fraction to the fold or normal pose; onLayout also calls it with 1
     * while history is open.
     */
    public void applyProgress(float value) {
        if (sFoldMode) {
            applyScienceProgress(value);
        } else {
            applyNormalProgress(value);
        }
    }

    /**
     * Fold-mode history pose. Only keys inside the normal block are touched, rebased to block
     * coordinates. The key at block (0, 2) travels from one columnStep across and four rowSteps
     * down at 0 to the child origin at 1, block column 3 slides from its collapsed row offset to
     * rowShifts[row + 1], and every other block key fades out. Moving keys scale from 1 to
     * widthRatio and heightRatio, the inverses of the grid's scaleX and scaleY.
     */
    public final void applyScienceProgress(float progress) {
        int childCount = getChildCount();
        float scaleXValue = CalculatorUtils.lerp(progress, 1.0f, widthRatio);
        float scaleYValue = CalculatorUtils.lerp(progress, 1.0f, heightRatio);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Gone children and children without grid LayoutParams are skipped.
            if (child == null || child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (layoutParams.column < 1 || layoutParams.row < 2) {
                continue;
            }
            // Block row 0 is grid row 2 and block column 0 is grid column 1.
            int row = layoutParams.row - 2;
            int column = layoutParams.column - 1;
            if (row == 0 && column == 2) {
                child.setTranslationX((childOriginX - columnStep) * progress + columnStep);
                child.setTranslationY(rowStep * 4 * (1.0f - progress) + childOriginY * progress);
                setViewScaleByMode(child, scaleXValue, scaleYValue);
            } else if (column == 3) {
                // For block row 1 at progress 0.5 this is half of three rowSteps plus half of
                // rowShifts[2].
                child.setTranslationY(rowStep * (4 - row) * (1.0f - progress) + rowShifts[row + 1] * progress);
                setViewScaleByMode(child, scaleXValue, scaleYValue);
            } else {
                child.setAlpha(1f - progress);
            }
        }
    }

    /**
     * Non-fold history pose: each moving key blends from its cell offset at 0 to its history
     * target at 1, while its scale goes from scaleX and scaleY down to 1, that is from normal size
     * back to science size. Keys outside the normal block are not touched.
     */
    public final void applyNormalProgress(float progress) {
        int childCount = getChildCount();
        float scaleXValue = CalculatorUtils.lerp(progress, scaleX, 1.0f);
        float scaleYValue = CalculatorUtils.lerp(progress, scaleY, 1.0f);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (layoutParams.column < 1 || layoutParams.row < 2) {
                continue;
            }
            int row = layoutParams.row - 2;
            int column = layoutParams.column - 1;
            if (row == 0 && column == 2) {
                child.setTranslationX(cellTranslationX[layoutParams.row][layoutParams.column] * (1.0f - progress) + childOriginX * progress);
                child.setTranslationY(childOriginY * progress + cellTranslationY[layoutParams.row][layoutParams.column] * (1.0f - progress));
                setViewScaleByMode(child, scaleXValue, scaleYValue);
            } else if (column == 3) {
                child.setTranslationY(rowShifts[row] * progress + cellTranslationY[layoutParams.row][layoutParams.column] * (1.0f - progress));
                child.setTranslationX(cellTranslationX[layoutParams.row][layoutParams.column] * (1.0f - progress));
                setViewScaleByMode(child, scaleXValue, scaleYValue);
            } else {
                // Column is 0 to 2 here because block column 3 took the branch above, so the index
                // stays inside columnOffsets; the shift is added on top of the full cell offset.
                if (column < 4) {
                    child.setTranslationX(cellTranslationX[layoutParams.row][layoutParams.column] + columnOffsets[column] * progress);
                }
                child.setAlpha(1f - progress);
            }
        }
    }

    /**
     * Precomputes fold-mode geometry from the current sizes; onLayout sets scaleX and scaleY
     * first, and both are divided by here.
     */
    public final void computeFoldLayout() {
        // Pivot at the content's end edge and at the bottom above the navigation padding, so
        // scaling the grid keeps that corner fixed.
        setPivotX(((float) measuredWidth - paddingEnd));
        setPivotY(((float) portKeyboardHeight - navigationBarPaddingBottom));
        columnStep = scienceWidthOffset - (float) horizontalGap / scaleX;
        rowStep = scienceHeightOffset - (float) verticalGap / scaleY + 1;
        // Spreads the normal keyboard's free height over five gaps between six rows of
        // science-height keys.
        float childGap = ((float) (portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - childHeight * 6)) * 1.0f / 5.0f;
        childOriginX = scienceWidthOffset + childWidth;
        childOriginY = rowStep * (columnCount - 1) + ((float) (childHeight - normalChildHeight)) / (scaleY * 2.0f);
        // For row i from the bottom, compares where it sits with science keys and these gaps
        // against normal keys and scaled science gaps, divides by scaleY to work inside the scaled
        // grid and adds half the height difference to line up centers; entries are written from
        // the end so index 0 is the top row.
        for (int i = 0; i < rowShifts.length; ++i) {
            float diffParent = (float) ((portNormalKeyboardHeight - navigationBarPaddingBottom) - (childHeight + childGap) * i);
            float diffChild = (float) ((portNormalKeyboardHeight - navigationBarPaddingBottom) - (normalChildHeight + scienceHeightOffset * scaleY) * i);
            rowShifts[rowShifts.length - 1 - i] = (diffParent - diffChild) / scaleY + ((float) (normalChildHeight - childHeight)) / (scaleY * 2.0f);
        }
        LogUtils.debug("CalculatorGrid", "onLayout mScaleX = " + this.scaleX + ", mScaleY= " + this.scaleY);
        widthRatio = childWidth * 1.0f / normalChildWidth;
        heightRatio = childHeight * 1.0f / normalChildHeight;
        // With science closed the grid is scaled to normal size and keys are collapsed by their
        // full offsets; with science open the current pose is kept so a relayout does not reset
        // it.
        if (!openScience) {
            setScaleY(scaleY);
            setScaleX(scaleX);
            applyTranslation(1.0f);
        }
    }

    /**
     * Non-fold counterpart of computeFoldLayout: precomputes the history-pose targets and, with
     * science closed, reapplies the scaled normal pose through applyScale.
     */
    public final void computeNormalLayout() {
        float childGap = ((float) (portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - childHeight * 6)) * 1.0f / 5.0f;
        childOriginX = scienceWidthOffset + childWidth;
        childOriginY = scienceHeightOffset * 4 - 5 * childGap - childHeight;
        // rowShifts[5] is 0 and each row above adds one (scienceHeightOffset - childGap) step
        // divided by scaleY; with a step of 30 and scaleY 1.5, rowShifts[0] is 100.
        for (int i = 0; i < rowShifts.length; ++i) {
            rowShifts[rowShifts.length - 1 - i] = i * (scienceHeightOffset - childGap) / scaleY;
        }
        LogUtils.debug("CalculatorGrid", "onLayout mScaleX = " + this.scaleX + ", mScaleY= " + this.scaleY);
        if (!openScience) {
            applyScale();
        }
    }

    /**
     * For each cell, finds the key's left and top edge in the normal grid (gridWidth cells with
     * gridSpace, counted back from the end edge; normal-height rows with verticalGap, counted up
     * from the bottom) and in the science grid, and stores the difference plus half the size
     * difference, since views scale about their center by default. Last column with gridWidth 240,
     * normalChildWidth 200 and childWidth 150: (-240 + 20) - (-150 - 20) + 25 = -25.
     */
    public final void computeCellOffsets() {
        int centerOffset = (gridWidth - normalChildWidth) / 2;
        float widthDiff = (normalChildWidth - childWidth) / 2.0f;
        float heightDiff = (normalChildHeight - childHeight) / 2.0f;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                float parentX = measuredWidth - (paddingEnd + gridWidth * (columnCount - col) + (columnCount - col - 1) * gridSpace - centerOffset);
                float parentY = (portKeyboardHeight - (navigationBarPaddingBottom + normalChildHeight * (rowCount - row) + (rowCount - row - 1) * verticalGap));
                float childX = measuredWidth - (paddingEnd + childWidth * (columnCount - col) + (columnCount - col - 1) * scienceWidthOffset + centerOffset);
                float childY = (portKeyboardHeight - (navigationBarPaddingBottom + childHeight * (rowCount - row) + (rowCount - row - 1) * scienceHeightOffset));
                cellTranslationX[row][col] = parentX - childX + widthDiff;
                cellTranslationY[row][col] = parentY - childY + heightDiff;
            }
        }
    }

    /**
     * In fold mode compares the grid's own scale with 1; otherwise reads the first child's X scale
     * with the grid's Y scale, and gives false when there are no children.
     */
    public boolean isAtNormalScale() {
        if (sFoldMode) {
            return (getScaleX() == 1.0f && getScaleY() == 1.0f);
        }
        if (getChildCount() == 0) {
            return false;
        }
        return (getChildAt(0).getScaleX() == 1.0f && getScaleY() == 1.0f);
    }

    /**
     * Both sets are discarded and rebuilt from scienceDefaultValue, so the animation starts from
     * the current progress; the flag is set as the animation starts, not when it ends. A given
     * listener is added beside openScienceAnimatorListener and becomes progressListener when it is
     * a ScienceAnimatorListener.
     */
    public void openScience(Animator.AnimatorListener animatorListener) {
        cancelAnimators(animatorListener);
        ensureAnimators();
        if (!openScienceAnimator.isRunning()) {
            if (animatorListener != null) {
                openScienceAnimator.addListener(animatorListener);
            }
            openScienceAnimator.start();
            openScience = true;
        }
    }

    /**
     * Scales the grid from the collapsed scale up to 1 while the X animator's updates ease key
     * translations from full collapse to zero; openScienceAnimator must already exist.
     */
    public final void buildOpenFoldAnimators() {
        Animator xAnimator = ObjectAnimator.ofFloat(this, "scaleX", scaleX, 1.0f);
        Animator yAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleY, 1.0f);
        ((ObjectAnimator) xAnimator).addUpdateListener(valueAnimator -> updateCloseProgress(valueAnimator));
        openScienceAnimator.playTogether(xAnimator, yAnimator);
    }

    /**
     * One value animator runs from progress to 0 and is configured once per row group (keys 0 to
     * 135 in steps of 27), so every group's listener receives the same value at the same time.
     */
    public final void buildOpenNormalAnimators(float progress) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(progress, 0.0f);
        ArrayList<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < 6; ++i) {
            ValueAnimator animator = configureAnimator(rowViews.get(i * 27), valueAnimator, 0L, true);
            animators.add(animator);
        }
        openScienceAnimator.playTogether(animators);
    }

    /**
     * Dropping both sets makes ensureAnimators build fresh ones; progressListener is replaced on
     * every call, with null when the listener is not a ScienceAnimatorListener.
     */
    public final void cancelAnimators(Animator.AnimatorListener listener) {
        if (openScienceAnimator != null) {
            openScienceAnimator.cancel();
            openScienceAnimator = null;
        }
        if (closeScienceAnimator != null) {
            closeScienceAnimator.cancel();
            closeScienceAnimator = null;
        }
        if (listener instanceof ScienceAnimatorListener) {
            progressListener = (ScienceAnimatorListener) listener;
        } else {
            progressListener = null;
        }
    }

    /**
     * Used when the science column gap comes out below the minimum: the gap is fixed at the
     * minimum and the key width shrinks to fit, for example (1080 - 4 × 20) / 5 = 200 with no
     * padding, 5 columns and a 20-pixel minimum. Square science keys stay square and the vertical
     * gap is recomputed from the new height.
     */
    public final void resetScienceChildWidth() {
        scienceWidthOffset = minScienceOffset;
        childWidth = (measuredWidth - paddingStart - paddingEnd - (columnCount - 1) * minScienceOffset) / columnCount;
        if (scienceButtonWidth == scienceButtonHeight) {
            childHeight = childWidth;
            scienceHeightOffset = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - childWidth * rowCount) / (rowCount - 1);
        }
        LogUtils.debug("CalculatorGrid", "resetCalculatorScienceChildWidth() mScienceWidthOffset =" + scienceWidthOffset + ",mMeasureChildHeight =" + childHeight + "mMeasureChildWidth =" + childWidth);
    }

    @Override
    public void onDrawerSlide(View view, float progress) {
        // Only the drawer's end points clear the offset flag.
        if (progress == 0.0F || progress == 1.0F) {
            setHistoryAnimatorOffset(false);
        } else {
            setHistoryAnimatorOffset(true);
        }
        applyProgress(progress);
    }

    @Override
    public void onDrawerClosed(View child) {
        // Unlocks the lockable keys once the history drawer has closed.
        setKeypadLocked(false);
        if (callback != null) {
            callback.onClosed();
        }
    }

    /**
     * Mirror of openScience: both sets are rebuilt, the close set starts from the current
     * progress, and the flag is cleared as it starts.
     */
    public void closeScience(Animator.AnimatorListener animatorListener) {
        cancelAnimators(animatorListener);
        ensureAnimators();
        if (!closeScienceAnimator.isRunning()) {
            if (animatorListener != null) {
                closeScienceAnimator.addListener(animatorListener);
            }
            closeScienceAnimator.start();
            openScience = false;
        }
    }

    /**
     * Shrinks the grid from 1 to the collapsed scale while key translations grow from zero to the
     * full collapsed offsets.
     */
    public final void buildCloseFoldAnimators() {
        Animator xAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, scaleX);
        Animator yAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, scaleY);
        ((ObjectAnimator) xAnim).addUpdateListener(valueAnimator -> updateOpenProgress(valueAnimator));
        closeScienceAnimator.playTogether(xAnim, yAnim);
    }

    /**
     * Adds nothing when the column count is 0. Otherwise one value animator runs from progress to
     * 1 and is configured for five column groups, keys 0 to 132 in steps of 33; the bucket at 165,
     * which initViewGroups never fills, is left out.
     */
    public final void buildCloseNormalAnimators(float progress) {
        int columns = getColumnCount();
        if (columns == 0) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(progress, 1.0f);
        ArrayList<Animator> animators = new ArrayList<Animator>(columns);
        for (int i = 0; i < 5; ++i) {
            ValueAnimator animator = configureAnimator(columnViews.get(i * 33), valueAnimator, 0L, false);
            animators.add(animator);
        }
        closeScienceAnimator.playTogether(animators);
    }

    /**
     * Sets timing and attaches a ProgressUpdateListener for one group; when the same animator is
     * passed again with another group, it gains another listener.
     */
    public final ValueAnimator configureAnimator(ArrayList<View> views, ValueAnimator animator, long delay, boolean open) {
        animator.setStartDelay(delay);
        animator.setDuration(400L);
        animator.setInterpolator(AnimationInterpolators.INSTANCE.getDefaultInterpolator());
        animator.addUpdateListener(new ProgressUpdateListener(views, open));
        return animator;
    }

    /**
     * Builds whichever set is missing, close first and then open, each with its stored listener,
     * the shared timing and its fold or grouped children. Outside fold mode this reads rowViews
     * and columnViews, so onMeasure must have run initViewGroups first.
     */
    public final void ensureAnimators() {
        if (closeScienceAnimator == null) {
            closeScienceAnimator = new AnimatorSet();
            if (closeScienceAnimatorListener != null) {
                closeScienceAnimator.addListener(closeScienceAnimatorListener);
            }
            closeScienceAnimator.setDuration(350L);
            closeScienceAnimator.setInterpolator(AnimationInterpolators.INSTANCE.getDefaultInterpolator());
            if (sFoldMode) {
                buildCloseFoldAnimators();
            } else {
                buildCloseNormalAnimators(scienceDefaultValue);
            }
        }
        if (openScienceAnimator == null) {
            openScienceAnimator = new AnimatorSet();
            if (openScienceAnimatorListener != null) {
                openScienceAnimator.addListener(openScienceAnimatorListener);
            }
            openScienceAnimator.setDuration(350L);
            openScienceAnimator.setInterpolator(AnimationInterpolators.INSTANCE.getDefaultInterpolator());
            if (sFoldMode) {
                buildOpenFoldAnimators();
            } else {
                buildOpenNormalAnimators(scienceDefaultValue);
            }
        }
    }

    /**
     * Enables or disables every child that has an id, except the delete, four operator and equals
     * keys, which keep their current state.
     */
    public void setKeypadLocked(boolean locked) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                int index = child.getId();
                if (index != -1 && index != R.id.del && index != R.id.op_div && index != R.id.op_mul && index != R.id.op_sub && index != R.id.op_add && index != R.id.eq) {
                    getChildAt(i).setEnabled(!locked);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int offset = (gridWidth - normalChildWidth) / 2;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                if (layoutParams.row != Integer.MIN_VALUE && layoutParams.column != Integer.MIN_VALUE) {
                    child.layout(paddingStart + offset + layoutParams.column * childWidth + layoutParams.column * scienceWidthOffset,
                            topOffset + layoutParams.row * childHeight + layoutParams.row * scienceHeightOffset,
                            paddingStart + offset + (layoutParams.column + 1) * childWidth + scienceWidthOffset * layoutParams.column,
                            topOffset + childHeight * (layoutParams.row + 1) + scienceHeightOffset * layoutParams.row);
                }
            }
        }
        // The ratios must be set before the fold or normal layout pass, which both divide by them.
        scaleY = normalChildHeight * 1.0f / childHeight;
        scaleX = normalChildWidth * 1.0f / childWidth;
        if (sFoldMode) {
            computeFoldLayout();
        } else {
            computeNormalLayout();
        }
        // An open history drawer survives relayout: its pose is reapplied and keys are locked
        // again.
        if (openHistory) {
            applyProgress(1.0F);
            setKeypadLocked(true);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int scienceHeight = scienceButtonHeight;
        // childHeight is captured before the zoom check, so a reduced scienceButtonHeight reaches
        // childHeight only on the next measure, though this pass already measures children with
        // it.
        childHeight = scienceHeight;
        childWidth = scienceButtonWidth;
        normalChildHeight = normalButtonHeight;
        int normalWidth = normalButtonWidth;
        normalChildWidth = normalWidth;
        // Normal grid: four columns separated by three gridSpace gaps.
        gridWidth = (measuredWidth - paddingStart - paddingEnd - gridSpace * 3) / 4;
        if (zoomMode) {
            int keyboardHeight = portKeyboardHeight;
            if (keyboardHeight > 0) {
                int zoomChildWidth = (keyboardHeight - topOffset - navigationBarPaddingBottom - gridSpace * (rowCount - 1)) / rowCount;
                this.zoomChildWidth = zoomChildWidth;
                if (zoomChildWidth < scienceHeight) {
                    scienceButtonHeight = zoomChildWidth;
                }
            }
        }
        // Normal keys wider than a normal grid cell shrink to its width, and square keys stay
        // square.
        if (gridWidth < normalWidth) {
            if (normalChildHeight == normalWidth) {
                normalChildHeight = gridWidth;
            }
            normalChildWidth = gridWidth;
            LogUtils.debug("CalculatorGrid", "mGridWidth  =" + gridWidth + "mNormalChildWidth =" + normalButtonWidth);
        }
        // Horizontal gap between science columns after the normal grid's centering slack is
        // removed; below the minimum, the science keys shrink instead.
        scienceWidthOffset = (measuredWidth - (paddingStart + paddingEnd) - childWidth * columnCount - (gridWidth - normalChildWidth)) / (columnCount - 1);
        scienceHeightOffset = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - childHeight * rowCount) / (rowCount - 1);
        if (scienceWidthOffset < minScienceOffset) {
            resetScienceChildWidth();
        }
        // Gaps of the four-column, five-row normal keypad, read by computeCellOffsets and
        // computeFoldLayout.
        horizontalGap = (measuredWidth - (paddingStart + paddingEnd) - normalChildWidth * 4) / 3;
        verticalGap = (portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - normalChildHeight * 5) / 4;
        // Only per-key animation needs the cell offsets and groups, so fold mode skips them.
        if (!sFoldMode) {
            computeCellOffsets();
            initViewGroups();
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(scienceButtonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scienceButtonHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(measuredWidth, portKeyboardHeight);
    }

    /**
     * Reads counts and button sizes from the CalculatorGrid styleable by index (5 rows, 2 columns,
     * 0 and 1 science height and width, 6 and 7 normal height and width), then loads keyboard
     * heights from resources or, in zoom mode, from saved dimensions.
     */
    public final void readAttributes(AttributeSet attr) {
        paddingStart = getPaddingStart();
        paddingEnd = getPaddingEnd();
        TypedArray typedArray = obtainGridAttributes(attr);
        rowCount = typedArray.getInt(5, 2);
        columnCount = typedArray.getInt(2, 2);
        defaultScienceWidth = typedArray.getDimensionPixelSize(1, 0);
        defaultScienceHeight = typedArray.getDimensionPixelSize(0, 0);
        normalButtonHeight = typedArray.getDimensionPixelSize(6, 0);
        normalButtonWidth = typedArray.getDimensionPixelSize(7, 0);
        zoomMode = CalculatorUtils.isFlashCardZoom(getContext());
        if (zoomMode) {
            applyZoomDimensions();
        } else {
            scienceButtonHeight = defaultScienceHeight;
            scienceButtonWidth = defaultScienceWidth;
            portKeyboardHeight = getResources().getDimensionPixelOffset(R.dimen.port_keyboard_height);
            portNormalKeyboardHeight = getResources().getDimensionPixelSize(R.dimen.port_normal_keyboard_height);
            navigationBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.navigation_bar_padding_bottom);
        }
        typedArray.recycle();
        // Both counts must exceed 1 because onMeasure divides by rowCount - 1 and columnCount - 1.
        if (!(columnCount > 1 && rowCount > 1)) {
            throw new IllegalArgumentException("columnCount and rowCount cannot be 0");
        }
        topOffset = 0;
        // Six entries whatever rowCount is.
        rowShifts = new float[6];
        cellTranslationX = new float[rowCount][columnCount];
        cellTranslationY = new float[rowCount][columnCount];
        minScienceOffset = getResources().getDimensionPixelOffset(R.dimen.port_calculator_normal_offset_min);
        gridSpace = getResources().getDimensionPixelOffset(R.dimen.grid_space);
        zoomGridSpace = getResources().getDimensionPixelOffset(R.dimen.zoom_grid_space);
        translationZ = getResources().getDimensionPixelSize(R.dimen.port_normal_translation_z);
    }

    /**
     * Uses a three-value array from PrefsCache: dimens[0] picks the size tier and dimens[2]
     * multiplies every size in it. Any other length returns at once, leaving all fields as they
     * were.
     */
    public final void applyZoomDimensions() {
        double[] dimens = PrefsCache.getKeyboardDimensions(getContext());
        if (dimens.length != 3) {
            return;
        }
        float heightFactor = 1.0F;
        // Below a multiplier of 1.0, heights in the default and smallest tiers shrink by a further
        // tenth; widths never do.
        if (dimens[2] < 1.0) {
            heightFactor = 0.9F;
        }
        // Tiers are matched by exact double equality, and any unmatched value falls through to the
        // smallest tier.
        if (dimens[0] == 0.85) {
            portKeyboardHeight = (int) (dimens[2] * getResources().getDimensionPixelOffset(R.dimen.zoom_port_keyboard_height_max));
            portNormalKeyboardHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_keyboard_height_max));
            scienceButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_width_max));
            scienceButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_height_max));
            normalButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_height_max));
            normalButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_width_max));
            navigationBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.navigation_bar_padding_bottom);
        } else if (dimens[0] == 0.7) {
            portKeyboardHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_keyboard_height_medium));
            portNormalKeyboardHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_keyboard_height_medium));
            scienceButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_width_medium));
            scienceButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_height_medium));
            normalButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_height_medium));
            normalButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_width_medium));
            navigationBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.zoom_navigation_bar_padding_bottom);
        } else if (dimens[0] == 0.667) {
            portKeyboardHeight = (int) (dimens[2] * heightFactor * getResources().getDimensionPixelOffset(R.dimen.zoom_port_keyboard_height_default));
            portNormalKeyboardHeight = (int) (dimens[2] * heightFactor * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_keyboard_height_default));
            scienceButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_width_default));
            scienceButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_height_default));
            normalButtonHeight = (int) (heightFactor * dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_height_default));
            normalButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_width_default));
            navigationBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.zoom_navigation_bar_padding_bottom);
        } else {
            portKeyboardHeight = (int) (dimens[2] * heightFactor * getResources().getDimensionPixelOffset(R.dimen.zoom_port_keyboard_height_min));
            portNormalKeyboardHeight = (int) (dimens[2] * heightFactor * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_keyboard_height_min));
            scienceButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_width_min));
            scienceButtonHeight = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_science_button_height_min));
            normalButtonHeight = (int) (heightFactor * dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_height_min));
            normalButtonWidth = (int) (dimens[2] * getResources().getDimensionPixelSize(R.dimen.zoom_port_normal_button_width_min));
            navigationBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.zoom_navigation_bar_padding_bottom);
        }
    }

    // Buckets children by grid position for the grouped open and close animations.
    public final void initViewGroups() {
        // Rebuilt on every non-fold measure, so added or moved children are regrouped.
        int childCount = getChildCount();
        columnViews = new SparseArray();
        rowViews = new SparseArray();
        int row;
        int columnIndex;
        // Six empty buckets per map: rowViews keys 0 to 135 in steps of 27 and columnViews keys 0
        // to 165 in steps of 33.
        for (row = 0; row < 6; row++) {
            columnViews.put(row * 33, new ArrayList());
            rowViews.put(row * 27, new ArrayList());
        }
        for (row = 0; row < childCount; row++) {
            View view = getChildAt(row);
            if (view.getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                if (layoutParams.row != Integer.MIN_VALUE && layoutParams.column != Integer.MIN_VALUE) {
                    // Row bucket: rows 0 and 1 get the two highest keys, and each band below is an
                    // L shape of one row plus one column; a key at row 3, column 2 lands in 54,
                    // and only row 5 or below with column 3 or right reaches 0.
                    if (layoutParams.row == 0) {
                        columnIndex = 135;
                    } else if (layoutParams.row == 1) {
                        columnIndex = 108;
                    } else if (layoutParams.row == 2 || layoutParams.column < 1) {
                        columnIndex = 81;
                    } else if (layoutParams.row == 3 || layoutParams.column < 2) {
                        columnIndex = 54;
                    } else if (layoutParams.row == 4 || layoutParams.column < 3) {
                        columnIndex = 27;
                    } else {
                        columnIndex = 0;
                    }
                    rowViews.get(columnIndex).add(view);
                    // Column bucket mirrors the row one: column 0 or rows 0-1 go to 0, the row 3,
                    // column 2 key lands in 66, and bucket 165 stays empty.
                    if (layoutParams.column == 0 || layoutParams.row < 2) {
                        columnIndex = 0;
                    } else if (layoutParams.column == 1 || layoutParams.row < 3) {
                        columnIndex = 33;
                    } else if (layoutParams.column == 2 || layoutParams.row < 4) {
                        columnIndex = 66;
                    } else if (layoutParams.column == 3 || layoutParams.row < 5) {
                        columnIndex = 99;
                    } else {
                        columnIndex = 132;
                    }
                    columnViews.get(columnIndex).add(view);
                }
            }
        }
    }

    /**
     * Applies one progress value to each view: 0 leaves it at science size, in place, flat and
     * visible, and 1 gives the full scale, cell offset and translationZ, with science-only keys at
     * alpha 0. A null or empty list only logs.
     */
    public void updateAnimatedViews(ArrayList<View> viewList, float progress) {
        if (viewList == null || viewList.size() == 0) {
            LogUtils.debug("CalculatorGrid", "onAnimationProgressUpdate views is null");
            return;
        }
        float scaleXValue = CalculatorUtils.lerp(progress, 1.0F, this.scaleX);
        float scaleYValue = CalculatorUtils.lerp(progress, 1.0F, this.scaleY);
        float translationZValue = CalculatorUtils.lerp(progress, 0.0F, this.translationZ);
        for (View view : viewList) {
            setViewScaleByMode(view, scaleXValue, scaleYValue);
            if (view.getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                if (layoutParams.row != Integer.MIN_VALUE && layoutParams.column != Integer.MIN_VALUE) {
                    float translationXValue = CalculatorUtils.lerp(progress, 0.0F, cellTranslationX[layoutParams.row][layoutParams.column]);
                    float translationYValue = CalculatorUtils.lerp(progress, 0.0F, this.cellTranslationY[layoutParams.row][layoutParams.column]);
                    view.setTranslationX(translationXValue);
                    view.setTranslationY(translationYValue);
                    view.setTranslationZ(translationZValue);
                    if (layoutParams.row < 2 || layoutParams.column < 1) {
                        view.setAlpha(1.0f - progress);
                    }
                }
            }
        }
    }

    /**
     * In zoom mode, and for FrameButton views, setViewScale gets the X factor for both axes;
     * COUIButton views get both factors and matching compensation; any other view stays unscaled.
     */
    public void setViewScaleByMode(View view, float x, float y){
        if (zoomMode){
            setViewScale(view, x, x);
        }else {
            if (view instanceof FrameButton){
                setViewScale(view, x, x);
            }else if (view instanceof COUIButton){
                view.setScaleX(x);
                view.setScaleY(y);
                ((COUIButton)view).setScaleCompensation(x, y);
            }
        }
    }

    /**
     * Same background and half-size padding as applyFoldButtonScale, without scaling any inner
     * button.
     */
    public void applyFoldButtonStyle(View button, int button_w ,int button_h) {
        if (button instanceof FrameLayout) {
            button.setBackgroundResource(R.drawable.fold_button_origin_number_bg);
            button.setPadding(button_w / 2, button_h/ 2, button_w / 2, button_h / 2);
            button.invalidate();
        }
    }

    /**
     * Fold-mode collapse pose: at 1 each block key moves columnStep per column left of column 4
     * and rowStep per row above the last, science-only keys are hidden and all grid keys get full
     * elevation; at 0 all is back in place. In a 7-row grid, the key at row 3, column 2 moves 2
     * columnSteps and 3 rowSteps.
     */
    public void applyTranslation(float value) {
        float defaultDimension = CalculatorUtils.lerp(value, 0.0F, (float) translationZ);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
                if (layoutParams.row != Integer.MIN_VALUE && layoutParams.column != Integer.MIN_VALUE) {
                    if (layoutParams.row >= 2 && layoutParams.column >= 1) {
                        getChildAt(i).setTranslationX(CalculatorUtils.lerp(value, 0.0F, columnStep * (4 - layoutParams.column)));
                        getChildAt(i).setTranslationY(CalculatorUtils.lerp(value, 0.0F, rowStep * (rowCount - layoutParams.row - 1)));
                    }
                    if (layoutParams.row < 2 || layoutParams.column < 1) {
                        getChildAt(i).setAlpha(1f - value);
                    }
                    getChildAt(i).setTranslationZ(defaultDimension);
                }
            }
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new CalculatorGrid.LayoutParams(getContext(), attributeSet);
    }

    public static ScienceAnimatorListener getProgressListener(CalculatorGrid calculatorGrid) {
        return calculatorGrid.progressListener;
    }

    public void setKeypadLockedOrFold(boolean enabled) {
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }

    @Override
    public void onDrawerOpened(View view) {
        setKeypadLocked(true);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean getOpenHistory() {
        return openHistory;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setCallback(CloseCallback closeCallback) {
        callback = closeCallback;
    }

    public void onZoomStateChanged(boolean zoomed) {
    }

    public TypedArray obtainGridAttributes(AttributeSet attributeSet) {
        return getContext().obtainStyledAttributes(attributeSet, Styleable.CalculatorGrid);
    }

    /**
     * True while a subclass marks its own keypad animation as running, or while the science open
     * or close animation runs.
     */
    public boolean isAnimating() {
        return animating || (openScienceAnimator != null && openScienceAnimator.isRunning())
                || (closeScienceAnimator != null && closeScienceAnimator.isRunning());
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isHistoryAnimatorOffset() {
        return historyAnimatorOffset;
    }

    public void setCloseScienceAnimatorListener(Animator.AnimatorListener listener) {
        this.closeScienceAnimatorListener = listener;
    }

    public void setHistoryAnimatorOffset(boolean historyAnimatorOffset) {
        this.historyAnimatorOffset = historyAnimatorOffset;
    }

    /**
     * Read on the next onLayout; setting it alone moves no keys.
     */
    public void setOpenHistory(boolean openHistory) {
        this.openHistory = openHistory;
    }

    public void setOpenScience(boolean openScience) {
        this.openScience = openScience;
    }

    public void setOpenScienceAnimatorListener(Animator.AnimatorListener listener) {
        this.openScienceAnimatorListener = listener;
    }

    /**
     * Changing it before the next openScience or closeScience moves the start point of the rebuilt
     * animator.
     */
    public void setScienceDefaultValue(float value) {
        scienceDefaultValue = value;
    }

    public void setmHistoryChangeInter(HistoryChangeListener listener) {
        this.historyChangeListener = listener;
    }

    /**
     * A panel laid out beside the keypad that moves with it while the history pose animates.
     */
    public interface LinkedPanel {
        void updateY(float translationY);

        void updateHorizontalOffset(float fraction);
    }

    /**
     * Lays the keypad out again so the linked table follows its current cells.
     */
    public void syncTableLayout() {
        requestLayout();
    }

    /**
     * With slow fade the top science row fades out over the first half of a history slide instead
     * of the first quarter. It is off unless a subclass sets the field.
     */
    public boolean isSlowFade() {
        return slowFade;
    }

    public interface CloseCallback {
        void onClosed();
    }

    /**
     * Receives the history panel's slide and the frame movement that follows the keypad.
     */
    public interface HistoryChangeListener {
        void onHistoryTranslationChanged(float translationY);

        void onFrameMoveProgress(float fraction);
    }

    public boolean isOpenScience() {
        return openScience;
    }

    /**
     * How much taller the science keypad is than the normal one; the history drawer starts this
     * far down so it lines up with the normal keys.
     */
    public int getHeightDifference() {
        return portKeyboardHeight - portNormalKeyboardHeight;
    }

    public void setPowerStateListener(PowerStateListener listener) {
        this.powerStateListener = listener;
    }

    /**
     * Shows the science keys at once, without animation, and remembers whether they were open so
     * exitTabletopMode can put the keypad back.
     */
    public void enterTabletopMode(boolean tabletop) {
        // Only the first entry saves the state, so a repeated call does not record the forced open
        // state.
        if (!tabletopMode) {
            openScienceBeforeTabletop = openScience;
        }
        tabletopMode = tabletop;
        jumpToScienceState(true);
    }

    /**
     * Leaves tabletop mode and returns the keypad to the science state it had before.
     */
    public void exitTabletopMode(boolean tabletop) {
        // Outside tabletop mode the current state is kept.
        boolean restoreOpen = tabletopMode ? openScienceBeforeTabletop : openScience;
        tabletopMode = tabletop;
        jumpToScienceState(restoreOpen);
    }

    /**
     * Runs the open or close animation to its end at once. Before the first measure there are no
     * row groups to animate, so only the flag changes then.
     */
    private void jumpToScienceState(boolean open) {
        if (open != openScience) {
            if (!sFoldMode && rowViews == null) {
                openScience = open;
            } else if (open) {
                // end() takes the just-started set straight to its final frame.
                openScience(null);
                openScienceAnimator.end();
            } else {
                closeScience(null);
                closeScienceAnimator.end();
            }
        }
        // Notified on every call, including when the state did not change.
        if (powerStateListener != null) {
            powerStateListener.onPowerStateChanged();
        }
    }

    /**
     * Applies each animated value to one key group, stores it as scienceDefaultValue and forwards
     * it to progressListener.
     */
    public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final ArrayList<View> views;
        public final boolean opening;

        public ProgressUpdateListener(ArrayList<View> views, boolean opening) {
            this.views = views;
            this.opening = opening;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Values are boxed Floats because the animators are built with ofFloat.
            if (valueAnimator != null && valueAnimator.getAnimatedValue() != null) {
                scienceDefaultValue = (Float) valueAnimator.getAnimatedValue();
                updateAnimatedViews(views, scienceDefaultValue);
                if (CalculatorGrid.getProgressListener(CalculatorGrid.this) != null) {
                    CalculatorGrid.getProgressListener(CalculatorGrid.this).onAnimationProgress(scienceDefaultValue);
                }
            }

            LogUtils.debug("CalculatorGrid", " mScienceAndNormalProgress = " + scienceDefaultValue);
        }
    }

    /**
     * Grid cell of a child, read from styleable indices 4 (row) and 3 (column); Integer.MIN_VALUE
     * marks it unset, and such children are skipped by onLayout and the animation methods.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int column;
        public int row;

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray typedArray = context.getResources().obtainAttributes(attributeSet, Styleable.CalculatorGrid);
            row = typedArray.getInt(4, Integer.MIN_VALUE);
            column = typedArray.getInt(3, Integer.MIN_VALUE);
            typedArray.recycle();
        }
    }
}
