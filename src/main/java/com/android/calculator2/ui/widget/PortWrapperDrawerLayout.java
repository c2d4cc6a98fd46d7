/*
 * Drawer layout that sets the inherited zoomHeight in each constructor and then forces that height
 * while measuring. getPortHeight picks the height from the window mode reported by PrefsCache and
 * the resolved screen size. Mode 3 takes a fixed dimension, and screens of at most 600dp go
 * through computeHeight. Taller screens use either the square-cell keypad height from
 * getScienceHeight or 60% of the screen height, minus the navigation bar in one mode. onMeasure
 * then puts zoomHeight in place of the parent's height whenever it is positive.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;

/**
 * Portrait variant of the calculator drawer layout.
 */
public class PortWrapperDrawerLayout extends WrapperDrawerLayout {
    private static final String TAG = "PortWrapperDrawerLayout";

    public PortWrapperDrawerLayout(Context context) {
        super(context);
        // zoomHeight is fixed here from the window mode and screen size at construction. onMeasure
        // only reads it.
        getPortHeight();
        LogUtils.debug(TAG, "mHeight = " + zoomHeight);
    }

    public PortWrapperDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPortHeight();
        LogUtils.debug(TAG, "2mHeight = " + zoomHeight);
    }

    public PortWrapperDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPortHeight();
        LogUtils.debug(TAG, "3mHeight = " + zoomHeight);
    }

    /**
     * Sets zoomHeight for screens at most 600dp tall. screenSize is {width, height} in pixels.
     */
    public final void computeHeight(int[] screenSize, int mode, int screenHeightDp) {
        // Small screens start from 60% of the height, so 1000px gives 600px; mode 7 without
        // gesture navigation then drops a further 20dp.
        if (LayoutUtils.isSmallScreen(getContext(), screenSize)) {
            zoomHeight = (int) (screenSize[1] * 0.6f);
            if (mode == 7 && !PrefsCache.isGestureNavigation()) {
                zoomHeight -= getResources().getDimensionPixelSize(R.dimen.dimens_20dp);
            }
        } else {
            //other screen
            if (screenHeightDp < 480) {
                // Below 480dp each mode starts from about half the height. Mode 7 halves what is
                // left after the navigation bar, so (1000 - 100) * 0.5 gives 450px, and it
                // subtracts 8dp more when gesture navigation is off.
                if (mode == 7) {
                    if (PrefsCache.isGestureNavigation()) {
                        zoomHeight = (int) ((screenSize[1] - PrefsCache.getNavigationBarHeight()) * 0.5f);
                    } else {
                        zoomHeight = (int) ((screenSize[1] - PrefsCache.getNavigationBarHeight()) * 0.5f)
                                - getResources().getDimensionPixelSize(R.dimen.dimens_8dp);
                    }
                } else if (mode == 8) {
                    // Mode 8 removes the fold top padding before halving, except when the device
                    // state is 0 and the fold feature is present; then the full height is halved.
                    if (PrefsCache.getDeviceState() != 0 || !PrefsCache.isScreenFoldFeature()) {
                        zoomHeight = (int) ((screenSize[1] - getResources().getDimensionPixelOffset
                                (R.dimen.multi_min_fold_port_top_padding)) * 0.5f);
                    } else {
                        zoomHeight = (int) (screenSize[1] * 0.5f);
                    }
                } else if (mode == 6) {
                    if (!PrefsCache.isGestureNavigation()) {
                        zoomHeight = (int) (screenSize[1] * 0.5f -
                                getResources().getDimensionPixelSize(R.dimen.dimens_8dp));
                    } else {
                        zoomHeight = (int) (screenSize[1] * 0.5f);
                    }
                } else {
                    zoomHeight = (int) (screenSize[1] * 0.5f);
                }
            } else {
                // Screens from 480dp up to 600dp tall get 55% of the height, so 1000px gives
                // 550px.
                zoomHeight = (int) (screenSize[1] * 0.55f);
            }

        }

        // This subtraction runs after every branch above, so a mode 6 screen under 480dp without
        // gesture navigation loses both the 8dp and this bottom padding.
        if (mode == 6) {
            zoomHeight -= getResources().getDimensionPixelOffset(R.dimen.multi_port_padding_bottom);
        }
    }

    /**
     * Builds the keypad from square cells sized to the window width. The width minus both side
     * paddings is split into portraitColumnCount columns with vSpace gaps, and rowCount cells plus
     * rowCount - 1 gaps are stacked. Example: width 1080, paddings 40 each, vSpace 20 and 4
     * columns give cells of (1000 - 60) / 4 = 235, so 5 rows give 4 * 20 + 5 * 235 = 1255.
     */
    public int getNormalHeight() {
        final int vSpace = getResources().getDimensionPixelOffset(
                R.dimen.calculator_zoom_grid_normal_space_vertical);
        final int hSpace = getResources().getDimensionPixelOffset(
                R.dimen.input_port_start_end_padding);
        final int hSpaceEnd = getResources().getDimensionPixelOffset(
                R.dimen.input_port_start_end_padding);
        int bottomPadding = getResources().getDimensionPixelOffset(
                R.dimen.float_key_board_padding_bottom);
        int portGridWidth = MeasureSpec.getSize(
                CalculatorUtils.getWindowSize(getContext())[0]) - hSpace - hSpaceEnd;
        int cellWidth = (portGridWidth - (portraitColumnCount - 1) * vSpace) / portraitColumnCount;
        int normalHeight =  (rowCount - 1) * vSpace + (rowCount * cellWidth);
        return normalHeight;
    }

    /**
     * 获取竖屏高度
     */
    public final void getPortHeight() {
        int mode = PrefsCache.getWindowModeType(getContext());
        final int width;
        // Mode 3 skips the screen size entirely and takes a fixed dimension.
        if (mode != 3) {
            int[] screenSize = LayoutUtils.resolveScreenSize(getContext(), false);
            int screenHeightDp = DensityUtils.pxToDp(getContext(), screenSize[1]);
            // screenSize is {width, height}, so this 600dp split is by height.
            if (screenHeightDp <= 600) {
                computeHeight(screenSize, mode, screenHeightDp);
            } else {
                boolean isMinimumWidth = false;
                // Only mode 5 can mark the window as narrow: under 300dp wide, or under 360dp wide
                // when at least 680dp tall. Narrow windows take the keypad height, as mode 0 does.
                if (mode == 5) {
                    width = DensityUtils.pxToDp(getContext(), screenSize[0]);
                    isMinimumWidth = width < 300 || (width < 360 && screenHeightDp >= 680);
                }
                if (mode == 0 || isMinimumWidth) {
                    zoomHeight = getScienceHeight();
                } else {
                    zoomHeight = (int) (screenSize[1] * 0.6f);
                }
                // Mode 5 with button navigation subtracts the bar height from whichever of the two
                // heights was picked.
                if (mode == 5 && !PrefsCache.isGestureNavigation()) {
                    zoomHeight -= PrefsCache.getNavigationBarHeight();
                }
            }
        } else {
            zoomHeight = getResources().getDimensionPixelOffset(R.dimen.
                    oslo_multi_min_land_science_height);
        }
    }

    /**
     * Science keypad height with square cells. The width is split by foldRowCount and the
     * rows are counted by foldColumnCount.
     */
    public int getScienceHeight() {
        final int vSpace = getResources().getDimensionPixelOffset(
                R.dimen.port_science_vertical_space);
        final int hSpace = getResources().getDimensionPixelOffset(
                R.dimen.port_science_horizontal_space);
        final int hSpaceStart = getResources().getDimensionPixelOffset(
                R.dimen.grid_padding_h);
        final int hSpaceEnd = getResources().getDimensionPixelOffset(
                R.dimen.grid_padding_h);
        int bottomPadding = getResources().getDimensionPixelOffset(
                R.dimen.float_key_board_padding_bottom);
        int topPadding = getResources().getDimensionPixelOffset(
                R.dimen.float_key_board_padding_top);
        // Gesture navigation with a bar present adds 16dp below the keypad; any other case adds
        // 44dp.
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            bottomPadding = getResources().getDimensionPixelOffset(
                    R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(getContext(), 16.0f);
        } else {
            bottomPadding = getResources().getDimensionPixelOffset(
                    R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(getContext(), 44.0f);
        }
        int[] screenSize = PrefsCache.getWindowSize(getContext());
        int width = MeasureSpec.getSize(screenSize[0]);
        LogUtils.debug("devlog", "width == " + width + "     screenInfo[0] = " + screenSize[0]);
        int portGridWidth = width - hSpaceStart - hSpaceEnd;
        // Example: width 1080, side paddings 30 each, hSpace 20 and foldRowCount 5 give (1020 -
        // 80) / 5 = 188. With foldColumnCount 6, vSpace 20, top padding 10 and bottom padding 100,
        // the height is 6 * 188 + 100 + 10 + 5 * 20 = 1338.
        int cellWidth = (portGridWidth - (foldRowCount - 1) * hSpace) / foldRowCount;
        int scienceHight = (foldColumnCount) * cellWidth + bottomPadding + topPadding + (vSpace
                * (foldColumnCount - 1));
        return scienceHight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);
        // Rebuilding the height as EXACTLY means that, without a zoomHeight, the view still takes
        // the parent's full height instead of wrapping its content.
        int height = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.EXACTLY);
        // A positive zoomHeight replaces the parent's height with an exact size. The width is always
        // forced to EXACTLY at the parent's size.
        if (zoomHeight > 0) {
            super.onMeasure(width, MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(zoomHeight),
                    MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(width, height);
        }
    }
}
