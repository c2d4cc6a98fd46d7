/*
 * Sizes a drawer layout's height for the calculator's window mode and screen type, then forces
 * that height when it is measured. Each constructor reads device flags and dimension resources
 * into fields and calls getZoomHeight. That method picks a height by device class and window mode,
 * delegating to computeZoomHeight on folded large screens and to getMaxFoldScreenNewHeight on the
 * maximized fold screen. On a non-folded tablet in window mode 0, outside flash-card zoom,
 * onMeasure recomputes zoomHeight from the measured width through calculateZoomSizes. A positive
 * zoomHeight wins over foldScreenHeight, which is used only on wide fold screens.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;

/**
 * Description: 处理大小版本切换时view动态改变大小
 */
public class WrapperDrawerLayout extends CalculatorDrawerLayout {

    private static final String TAG = "WrapperDrawerLayout";

    /**
     * Grid shape: calculateZoomSizes uses the portrait (4) or landscape (7) column count with
     * rowCount, while getMaxFoldScreenNewHeight uses foldColumnCount and foldRowCount.
     */
    public int portraitColumnCount = 4;
    public int foldRowCount = 5;

    public int landColumnCount = 7;
    public int rowCount = 5;
    public int foldColumnCount = 7;

    /**
     * Written by both calculateZoomSizes and getMaxFoldScreenNewHeight, so it holds whichever ran
     * last.
     */
    public int columnWidth;

    public int keyHeight;

    public boolean isFoldDevice = false;
    public boolean useFoldScreenHeight = false;

    /**
     * Height forced in onMeasure when positive; 0 makes onMeasure fall back to foldScreenHeight or
     * the parent's size.
     */
    public int zoomHeight = 0;
    public int foldScreenHeight = 0;
    public int gridVerticalSpace = 0;
    public int formulaPaddingStart = 0;
    public int formulaPaddingEnd = 0;
    public int bottomPadding = 0;

    public WrapperDrawerLayout(Context context) {
        super(context);
        isFoldDevice = PrefsCache.isLargeScreenFolded(context);
        foldScreenHeight = getResources().getDimensionPixelOffset(R.dimen.max_fold_port_calculator_history_height);
        gridVerticalSpace = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        formulaPaddingStart = getResources().getDimensionPixelOffset(R.dimen.formula_padding_start_land);
        formulaPaddingEnd = getResources().getDimensionPixelOffset(R.dimen.formula_padding_end_land);
        // bottomPadding must be read from resources before getZoomHeight runs, because
        // getZoomHeight adds a navigation allowance to it with +=, and calculateZoomSizes later
        // includes it in zoomHeight.
        bottomPadding = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        zoomHeight = getZoomHeight();
        useFoldScreenHeight = CalculatorUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug(TAG, "mHeight = " + zoomHeight + "  mFoldScreenHeight =" + foldScreenHeight);
    }

    /**
     * Same setup as the one-argument constructor; the three constructors must stay in step.
     */
    public WrapperDrawerLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        isFoldDevice = PrefsCache.isLargeScreenFolded(context);
        foldScreenHeight = getResources().getDimensionPixelOffset(R.dimen.max_fold_port_calculator_history_height);
        gridVerticalSpace = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        formulaPaddingStart = getResources().getDimensionPixelOffset(R.dimen.formula_padding_start_land);
        formulaPaddingEnd = getResources().getDimensionPixelOffset(R.dimen.formula_padding_end_land);
        bottomPadding = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        zoomHeight = getZoomHeight();
        useFoldScreenHeight = CalculatorUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug(TAG, "2mHeight = " + zoomHeight + "  mFoldScreenHeight =" + foldScreenHeight);

    }

    /**
     * Same setup as the one-argument constructor.
     */
    public WrapperDrawerLayout(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        isFoldDevice = PrefsCache.isLargeScreenFolded(context);
        foldScreenHeight = getResources().getDimensionPixelOffset(R.dimen.max_fold_port_calculator_history_height);
        gridVerticalSpace = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        formulaPaddingStart = getResources().getDimensionPixelOffset(R.dimen.formula_padding_start_land);
        formulaPaddingEnd = getResources().getDimensionPixelOffset(R.dimen.formula_padding_end_land);
        bottomPadding = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        zoomHeight = getZoomHeight();
        useFoldScreenHeight = CalculatorUtils.isWideFoldScreen(getContext(), false);
        LogUtils.debug(TAG, "3mHeight = " + zoomHeight + "  mFoldScreenHeight =" + foldScreenHeight);

    }


    /**
     * 拓展屏高度：
     * 顶部避让高度 + 按键面板高度 + 底部间距
     *
     * @return 高度值
     */
    private int getMaxFoldScreenNewHeight() {
        int space = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical);
        int[] resolution = CalculatorUtils.getWindowSize(getContext());
        // MeasureSpec.getSize only masks off the mode bits, so a plain pixel width passes through
        // unchanged.
        int width = View.MeasureSpec.getSize(resolution[0]);
        int historyFoldHeight = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom);
        int leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        // The top allowance is 44dp, or 24dp with gesture navigation and a positive navigation
        // bar height.
        int statusHeight = 44;
        if (PrefsCache.isGestureNavigation() && (PrefsCache.getNavigationBarHeight() > 0)) {
            statusHeight = 24;
        }
        statusHeight = DensityUtils.dpToPx(getContext(), statusHeight);
        historyFoldHeight += statusHeight;
        // Example: width 1000, margins 100 each, space 20, seven columns give (1000 - 200 - 120) /
        // 7 = 97 after integer division; five rows then need 5 * 97 + 4 * 20 = 565.
        columnWidth = (width - leftMargin - rightMargin - (foldColumnCount - 1) * space) / foldColumnCount;
        int foldKeyHeight = foldRowCount * columnWidth + (foldRowCount - 1) * space;
        // The total is the bottom padding dimension plus the status allowance, the square-key grid
        // height and the view's top padding.
        return historyFoldHeight + foldKeyHeight + getPaddingTop();
    }


    /**
     * Derives the key size from the measured width and stores it in columnWidth, keyHeight and
     * zoomHeight; the height spec is read only to choose the landscape ratio. Gaps between columns
     * use gridVerticalSpace, and both orientations subtract the landscape formula paddings.
     */
    public final void calculateZoomSizes(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (CalculatorUtils.isLandscapeRotation(getContext())) {
            int availableWidth = mWidth - formulaPaddingStart - formulaPaddingEnd;
            columnWidth = (availableWidth - (landColumnCount - 1) * gridVerticalSpace) / landColumnCount;
            // Example: width 1600, paddings 40 each, gap 16 give (1520 - 96) / 7 = 203; under
            // 800dp tall, keys are (int) (0.42 * 203) = 85.
            if (DensityUtils.pxToDp(getContext(), mHeight) < 800) {
                keyHeight = (int) (0.42 * columnWidth);
            } else {
                keyHeight = (int) (0.48 * columnWidth);
            }
        } else {
            int availableWidth = mWidth - formulaPaddingStart - formulaPaddingEnd;
            columnWidth = (availableWidth - (portraitColumnCount - 1) * gridVerticalSpace) / portraitColumnCount;
            keyHeight = (int) (0.62 * columnWidth);

        }

        // Continuing the example: 85 * 5 + 16 * 4 = 489, plus bottomPadding.
        zoomHeight = keyHeight * rowCount + gridVerticalSpace * (rowCount - 1) + bottomPadding;
    }


    /**
     * 按显示模式计算缩放区域高度，并设置底部间距
     *
     * @return 高度值
     */
    public final int computeZoomHeight() {
        Context context = getContext();
        int screenHeight = PrefsCache.getWindowHeight(getContext());
        // Despite its name, this holds the window height in dp, and the default branch compares it
        // against 520 and 600.
        double screenWidth = DensityUtils.pxToDp(context, screenHeight);
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + PrefsCache.getStatusBarHeight();
        int editPadBottom = getResources().getDimensionPixelSize(R.dimen.calculator_zoom_formula_and_result_height);
        int adjustResize = PrefsCache.getNavigationBarHeight();
        int calculatorDate = PrefsCache.getWindowModeType(getContext());
        int minHeight = 0;
        int spare = CalculatorUtils.getScaledDimenMedium(context, 20.0F);
        int screenPst = 0;
        switch (calculatorDate) {
            case 1:
                editPadBottom = CalculatorUtils.getScaledDimenSmall(context, 64);
                // In window modes 1 and 2, the bottom padding becomes the scaled spare minus the
                // navigation bar height when that height is positive.
                spare = ((adjustResize > 0) ? (spare -= adjustResize) : spare);
                setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), spare);
                break;
            case 2:
                editPadBottom = CalculatorUtils.getScaledDimenMedium(context, 92);
                spare = ((adjustResize > 0) ? (spare -= adjustResize) : spare);

                setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), spare);
                break;
            default:
                // Only this branch sets minHeight, so the cap at the end applies only in the
                // default mode.
                minHeight = getResources().getDimensionPixelSize(R.dimen.calculator_zoom_grid_limit_height);
                toolbarHeight = toolbarHeight + getResources().getDimensionPixelSize(R.dimen.more_function_margin_top);
                if (screenWidth < 520) {
                    screenPst = 0;
                } else if (screenWidth < 600) {
                    screenPst = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
                } else {
                    screenPst = getResources().getDimensionPixelOffset(R.dimen.dimens_44dp);
                }
                break;
        }
        screenHeight -= editPadBottom;
        screenHeight -= toolbarHeight;
        screenHeight -= adjustResize;
        screenHeight -= screenPst;
        // Example: 2000 px left over with a 1200 px limit returns 1200. With no limit, or a
        // smaller remainder, the remainder itself is returned.
        if (minHeight > 0 && screenHeight > minHeight) {
            return minHeight;
        }
        return screenHeight;
    }


    /**
     * @return 缩放区域高度
     */
    public int getZoomHeight() {
        if (PrefsCache.isGestureNavigation() && (PrefsCache.getNavigationBarHeight() > 0)) {
            bottomPadding += DensityUtils.dpToPx(getContext(), 16);
        } else {
            bottomPadding += DensityUtils.dpToPx(getContext(), 44);
        }
        if (isFoldDevice) {
            int applyValue = computeZoomHeight();
            if (applyValue > 0) {
                return applyValue;
            }
        }
        int deviceWidthModel;
        // A maximized fold screen takes getMaxFoldScreenNewHeight even when it also counts as a
        // tablet; other tablets get five ninths of the second value from
        // LayoutUtils.resolveScreenSize.
        if (PrefsCache.isTabletType(getContext()) || PrefsCache.isMaxFoldScreen(getContext())) {
            if (PrefsCache.isMaxFoldScreen(getContext())) {
                return getMaxFoldScreenNewHeight();
            } else {
                return LayoutUtils.resolveScreenSize(getContext(), true)[1] * 5 / 9;
            }
        } else {
            deviceWidthModel = PrefsCache.getWindowModeType(getContext());
        }
        switch (deviceWidthModel) {
            case 1:
                int minHeight;
                minHeight = getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_port_height);
                if (PrefsCache.isInMultiWindowAtTop(getContext()) && !PrefsCache.isGestureNavigation()) {
                    int stateBarHeight = PrefsCache.getNavigationBarHeight();
                    minHeight -= stateBarHeight;
                } else if (PrefsCache.isHideNavBar()) {
                    int newHistoryHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_20dp);
                    minHeight -= newHistoryHeight;
                }
                // A window shorter than the limit shrinks minHeight by the shortfall, never below
                // the grid floor. For example, a limit of 800 and a window of 700 subtract 100. A
                // null or wrongly sized array skips this step.
                int[] windowSize = PrefsCache.getWindowSize(getContext());
                if (windowSize != null && windowSize.length == 2) {
                    int limitHeight = getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height);
                    if (windowSize[1] < limitHeight) {
                        minHeight -= limitHeight - windowSize[1];
                        limitHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid);
                        if (minHeight < limitHeight) {
                            minHeight = limitHeight;
                        }
                    }

                }
                return minHeight;
            case 3:
                return getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height);
            case 5:

                // Mode 5 uses 60% of the window height, truncated to int.
                return (int) (PrefsCache.getWindowHeight(getContext()) * 0.6f);
            default:
        }
        return 0;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int deviceModel = PrefsCache.getWindowModeType(getContext());
        // Only a non-folded tablet in window mode 0 and not in flash-card zoom recomputes sizes
        // from the measured width on each pass; the other cases keep the zoomHeight computed at
        // construction.
        if (!isFoldDevice && PrefsCache.isTablet() && (deviceModel == 0) && !PrefsCache.isFlashCardZoom(getContext())) {
            calculateZoomSizes(widthMeasureSpec, heightMeasureSpec);
        }
        // Both specs are forced to EXACTLY, so even the fallback path sizes the layout to the full
        // offered width and height.
        int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
        if (zoomHeight > 0) {
            // A positive zoomHeight replaces the parent's height; getSize leaves the pixel value
            // unchanged.
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(zoomHeight), View.MeasureSpec.EXACTLY);
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        } else if (useFoldScreenHeight) {
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(foldScreenHeight), View.MeasureSpec.EXACTLY);
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        } else {
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        }

    }
}
