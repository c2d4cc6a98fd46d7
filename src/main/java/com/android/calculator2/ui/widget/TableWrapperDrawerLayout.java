/*
 * Drawer layout that computes its own zoom height from the window width, and measures either to an
 * override or to the parent's exact size. getZoomHeight builds the keypad from cells whose height
 * is 62% of a column width. It then adds paddings chosen by navigation style and a move-bottom
 * offset. When overrideHeight is positive, the parent's height spec is not used.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.calculator.R;

import app.calculator.util.DensityUtils;
import app.calculator.util.PrefsCache;

public class TableWrapperDrawerLayout extends WrapperDrawerLayout {
    /**
     * 0 means no override, and onMeasure then uses the parent's height.
     */
    public int overrideHeight = 0;

    public TableWrapperDrawerLayout(Context context) {
        super(context);
    }

    public TableWrapperDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableWrapperDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getZoomHeight() {
        final int vSpace = getResources().getDimensionPixelOffset(
                R.dimen.calculator_zoom_grid_normal_space_vertical);
        final int hSpace = getResources().getDimensionPixelOffset(
                R.dimen.formula_padding_start_land);
        final int hSpaceEnd = getResources().getDimensionPixelOffset(
                R.dimen.formula_padding_end_land);
        int bottomPadding = getResources().getDimensionPixelOffset(
                R.dimen.float_key_board_padding_bottom);
        // Gesture navigation with a bar present adds 16dp of bottom space; any other case adds
        // 44dp.
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            bottomPadding += DensityUtils.dpToPx(getContext(), 16.0f);
        } else {
            bottomPadding += DensityUtils.dpToPx(getContext(), 44.0f);
        }
        int topPadding = getResources().getDimensionPixelOffset(
                R.dimen.float_key_board_padding_top);
        int width = MeasureSpec.getSize(PrefsCache.getWindowSize(getContext())[0])
                - hSpace - hSpaceEnd;
        // 按格子的比例算出高度
        int hight = (int) (((width - (landColumnCount - 1) * vSpace) / landColumnCount) * 0.62);
        // Example: with 1000px left after paddings, landColumnCount 5 and vSpace 20, the column
        // width is (1000 - 80) / 5 = 184, and 62% of it truncates to 114. Five rows then take 5 *
        // 114 + 4 * 20 = 650 before paddings.
        int keyBoardHeight = (hight * rowCount) + (vSpace * (rowCount - 1));
        int normalHeight = keyBoardHeight + bottomPadding + topPadding;
        // The move-bottom dimension is added after the paddings, so it always lengthens the
        // result.
        normalHeight += getResources().getDimensionPixelSize(
                R.dimen.oslo_multi_display_move_bottom);
        return normalHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.EXACTLY);
        if (overrideHeight > 0) {
            super.onMeasure(widthMeasureSpec, overrideHeight);
        } else {
            super.onMeasure(width, height);
        }
    }
}
