/*
 * Layout and hit-test helpers for the calculator keypad. The hit tests walk a ViewGroup's children
 * from last to first, so the child drawn on top is tried first, and rely on isPointInView for
 * bounds. Size checks take a window size in pixels, convert it to dp through DensityUtils and
 * compare it with fixed thresholds. getScreenClass, getFoldProgress and resolveScreenSize share
 * the screenSize cache, which stays {0, 0} until something refreshes it.
 */
package app.calculator.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.FrameButton;
import com.coloros.calculator.R;

public abstract class LayoutUtils {
    /**
     * Replaced, not filled, by setScreenSize; getScreenSizeCache hands out the array itself.
     */
    public static int[] screenSize = new int[2];

    /**
     * Returns the topmost COUIButton that is enabled, visible and tagged with the foregroundSize
     * string, or null; a non-String tag throws ClassCastException at the cast.
     */
    public static View findTaggedButton(ViewGroup viewGroup) {
        View view = null;
        for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
            view = viewGroup.getChildAt(childCount);
            view.isClickable();
            view.isFocusable();
            boolean isEnabled = view.isEnabled();
            boolean isVisible = view.getVisibility() == View.VISIBLE;
            if (view instanceof COUIButton) {
                Object tag = view.getTag();
                String obj = tag != null ? (String) tag : "";
                String string = view.getContext().getString(R.string.foregroundSize);
                if (isEnabled && isVisible && obj.equals(string)) {
                    return view;
                }
            }
        }
        return null;
    }

    public static View findFrameButtonAt(ViewGroup viewGroup, MotionEvent motionEvent) {
        View view = null;
        // Coordinates are truncated to int and taken in viewGroup's space, matching the child
        // bounds isPointInView computes.
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
            view = viewGroup.getChildAt(childCount);
            boolean isPointInView = isPointInView(view, x, y);
            boolean isClickable = view.isClickable();
            boolean isVisible = view.getVisibility() == View.VISIBLE;
            // A hit on a non-clickable group holding a disabled button yields no target.
            if ((view instanceof ViewGroup) && !isClickable) {
                ViewGroup viewGroup2 = (ViewGroup) view;
                for (int childCount1 = viewGroup2.getChildCount() - 1; childCount1 >= 0; childCount1--) {
                    View childAt = viewGroup2.getChildAt(childCount1);
                    if (isPointInView && (childAt instanceof COUIButton) && !childAt.isEnabled()) {
                        return null;
                    }
                }
            }
            // Only a visible FrameButton under the point is returned; other hit views are skipped
            // and the scan continues.
            if (isPointInView && (view instanceof FrameButton) && isVisible) {
                return view;
            }
        }
        return null;
    }

    /**
     * Both branches give the same value, so context is never read and may be null.
     */
    public static float getKeypadWidthRatio(Context context) {
        return context != null ? 0.7058824f : 0.7058824f;
    }

    /**
     * Like the width ratio, the result does not depend on context.
     */
    public static float getKeypadHeightRatio(Context context) {
        return context != null ? 0.64705884f : 0.64705884f;
    }

    /**
     * Splits the window width into five columns with four gaps after both side paddings; e.g.
     * width 1080, grid_padding_h 40 and spacing 20 give (1080 - 80 - 80) / 5 = 184, with integer
     * division dropping any remainder.
     */
    public static int getButtonWidth(Context context) {
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.port_science_horizontal_space);
        return (View.MeasureSpec.getSize(PrefsCache.getWindowSize(context)[0]) - ((context.getResources().getDimensionPixelOffset(R.dimen.grid_padding_h) * 2) + (dimensionPixelOffset * 4))) / 5;
    }

    public static int[] getScreenSizeCache() {
        return screenSize;
    }

    /**
     * With z false this returns the cache as is, which is {0, 0} before the first refresh.
     */
    public static int[] resolveScreenSize(Context context, boolean z) {
        if (z) {
            setScreenSize(CalculatorUtils.getWindowSize(context));
        }
        return getScreenSizeCache();
    }

    /**
     * Sends the event to the child in the child's own coordinates, then restores the event.
     */
    public static boolean dispatchInChildCoordinates(View child, MotionEvent event) {
        // E.g. a touch at (150, 80) over a child whose left/top is (100, 50) reaches the child at
        // (50, 30); the second offset undoes this because the caller still holds the same event.
        event.offsetLocation(-child.getLeft(), -child.getTop());
        boolean handled = child.dispatchTouchEvent(event);
        event.offsetLocation(child.getLeft(), child.getTop());
        return handled;
    }

    /**
     * Returns the topmost visible clickable view under the point. A non-clickable ViewGroup is
     * never returned itself: if the point falls within it, its last visible clickable child is
     * returned without testing that child's own bounds.
     */
    public static View findClickableAt(ViewGroup viewGroup, MotionEvent motionEvent) {
        View view = null;
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
            view = viewGroup.getChildAt(childCount);
            boolean isPointInView = isPointInView(view, x, y);
            boolean isVisible = view.getVisibility() == View.VISIBLE;
            boolean isClickable = view.isClickable();
            if (!(view instanceof ViewGroup) || isClickable) {
                if (isPointInView && isVisible && isClickable) {
                    return view;
                }
            } else {
                ViewGroup viewGroup2 = (ViewGroup) view;
                for (int childCount1 = viewGroup2.getChildCount() - 1; childCount1 >= 0; childCount1--) {
                    View childAt = viewGroup2.getChildAt(childCount1);
                    if (isPointInView && childAt.getVisibility() == View.VISIBLE && childAt.isClickable()) {
                        return childAt;
                    }
                }
                continue;
            }
        }
        return null;
    }

    /**
     * Computes a vertical scale for the display area: 1.0 when the content fits, otherwise no
     * lower than 0.75.
     */
    public static float getHeightScale(Context context) {
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_port_height);
        // The real navigation bar height counts only in a top multi-window pane without gesture
        // navigation; otherwise a hidden nav bar reserves dimens_20dp and a shown one reserves
        // nothing.
        int navigationBarHeight = (!CalculatorUtils.isInMultiWindowAtTop(context) || CalculatorUtils.isGestureNavigation(context)) ? CalculatorUtils.isHideNavBar(context) ? context.getResources().getDimensionPixelOffset(R.dimen.dimens_20dp) : 0 : CalculatorUtils.getNavigationBarHeight(context);
        int i = dimensionPixelOffset - navigationBarHeight;
        int[] windowSize = CalculatorUtils.getWindowSize(context);
        int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height);
        // A window shorter than the minimum screen height shrinks the reserved keypad height by
        // the shortfall, but not below the grid minimum.
        if (windowSize != null && windowSize.length == 2 && windowSize[1] < dimensionPixelOffset2) {
            i -= dimensionPixelOffset2 - windowSize[1];
            if (i < context.getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid)) {
                i = context.getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height_grid);
            }
        }
        // Space left for formula and result after keypad, navigation, tab padding, toolbar and
        // bottom margin.
        int dimensionPixelOffset3 = ((((windowSize[1] - i) - navigationBarHeight) - context.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top)) - context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height)) - context.getResources().getDimensionPixelOffset(R.dimen.fold_calculator_display_margin_bottom);
        int requiredHeight = context.getResources().getDimensionPixelSize(R.dimen.formula_unfold_height) + context.getResources().getDimensionPixelSize(R.dimen.result_unfold_textsize_land);
        // A non-positive space also yields 1.0, so no scaling is attempted.
        if (dimensionPixelOffset3 >= requiredHeight || dimensionPixelOffset3 <= 0) {
            return 1.0f;
        }
        // E.g. 360 available for 400 required gives 0.9; 200 gives 0.5, which is raised to the
        // 0.75 floor.
        float f = ((dimensionPixelOffset3 * 1.0f) / requiredHeight);
        return f < 0.75f ? 0.75f : f;
    }

    /**
     * Classifies the current window by aspect ratio: portrait, square, or wider but under 1.2
     * gives 3; above 1.54 gives 1; anything between gives 2. E.g. 2400x1080 (2.22) gives 1 and
     * 1600x1200 (1.33) gives 2.
     */
    public static int getLayoutMode(Context context) {
        Rect bounds = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getBounds();
        int height = bounds.height();
        int width = bounds.width();
        if (width <= height) {
            return 3;
        }
        float f = ((width * 1.0f) / height);
        if (f < 1.2f) {
            return 3;
        }
        return f > 1.54f ? 1 : 2;
    }

    /**
     * True only outside landscape, and only when CalculatorUtils reports a compact layout or a
     * tablet is in pocket full screen or a nine-to-one split.
     */
    public static boolean isCompactLayout(Context context) {
        boolean isCompactLayout = CalculatorUtils.isCompactLayout(context);
        boolean z = CalculatorUtils.isPocketFullScreen(context) || CalculatorUtils.isPadNineToOneSplit(context);
        boolean z3 = CalculatorUtils.isTablet(context) && z;
        if (isCompactLayout || z3) {
            return !CalculatorUtils.isLandscapeLayout(context);
        }
        return false;
    }

    /**
     * Uses iArr only when it holds two positive sizes, otherwise the current window size; a zero
     * height gives false. Small means under 350x300 dp, or any height under 350 dp, so 400x340 dp
     * counts as small.
     */
    public static boolean isSmallScreen(Context context, int[] iArr) {
        int[] size = (iArr != null && iArr.length >= 2 && iArr[0] > 0 && iArr[1] > 0) ? iArr : CalculatorUtils.getWindowSize(context);
        if (size[1] == 0) {
            return false;
        }
        return (DensityUtils.pxToDp(context, size[0]) < 350 && DensityUtils.pxToDp(context, size[1]) < 300) || DensityUtils.pxToDp(context, size[1]) < 350;
    }

    /**
     * False for a null context or a tablet; otherwise true for a window under 350x300 dp or when
     * the height, adjusted by mode i, is under 350 dp.
     */
    public static boolean fitsLayout(Context context, int[] iArr, int i, boolean z) {
        boolean z2 = false;
        if (context == null || CalculatorUtils.isTablet(context)) {
            return false;
        }
        int[] size = (iArr != null && iArr.length >= 2 && iArr[0] > 0 && iArr[1] > 0) ? iArr : CalculatorUtils.getWindowSize(context);
        if (size[1] == 0) {
            return false;
        }
        boolean z3 = DensityUtils.pxToDp(context, size[0]) < 350 && DensityUtils.pxToDp(context, size[1]) < 300;
        // Mode 6 subtracts the cutout and mode 7 without gesture navigation subtracts dimens_20dp;
        // in every mode z subtracts a further dimens_30dp.
        if (i == 6) {
            z2 = DensityUtils.pxToDp(context, z ? (size[1] - CalculatorUtils.getCutoutSize()) - context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) : size[1] - CalculatorUtils.getCutoutSize()) < 350;
        } else if (i == 7 && !CalculatorUtils.isGestureNavigation(context)) {
            z2 = DensityUtils.pxToDp(context, z ? (size[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_20dp)) - context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) : size[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_20dp)) < 350;
        } else {
            // Mode 7 with gesture navigation falls through to here and uses only the optional
            // dimens_30dp; mode 8 always gives true.
            boolean z4 = DensityUtils.pxToDp(context, z ? size[1] - context.getResources().getDimensionPixelOffset(R.dimen.dimens_30dp) : size[1]) < 350;
            if (i != 8) {
                z2 = z4;
            } else {
                z2 = true;
            }
        }
        return z3 || z2;
    }

    /**
     * Tests whether the parent-space point (i, i2) lies within the view's drawn bounds, edges
     * included; a null view, or a FrameButton with no first child, never matches.
     */
    public static boolean isPointInView(View view, int i, int i2) {
        if (view == null) {
            return false;
        }
        int left;
        int top;
        int right;
        int bottom;
        if (view instanceof FrameButton) {
            if (((FrameButton) view).getChildAt(0) == null) {
                return false;
            }
            // Scaled bounds around the view's center, inset by its padding.
            left = (int) (((view.getLeft() + view.getRight()) / 2.0f) + view.getTranslationX()) - ((int) ((view.getWidth() * view.getScaleX()) / 2.0f)) + view.getPaddingStart();
            top = (int) (((view.getTop() + view.getBottom()) / 2.0f) + view.getTranslationY()) - ((int) ((view.getHeight() * view.getScaleY()) / 2.0f)) + view.getPaddingTop();
            // Subtracting paddingStart again cancels the one added to left, so right ends at
            // center + half scaled width - paddingEnd; e.g. left 0, right 200, scaleX 0.5, no
            // translation and padding 10 give 60 to 140.
            right = ((int) (((float) view.getWidth()) * view.getScaleX())) + left - view.getPaddingEnd() - view.getPaddingStart();
            bottom = ((int) (((float) view.getHeight()) * view.getScaleY())) + top - view.getPaddingBottom() - view.getPaddingTop();
        } else {
            // Other views use their translated layout position with unscaled width and height.
            left = (int) (((float) view.getLeft()) + view.getTranslationX());
            top = (int) (((float) view.getTop()) + view.getTranslationY());
            right = view.getWidth() + left;
            bottom = view.getHeight() + top;
        }
        if (i2 < top || i2 > bottom || i < left || i > right) {
            return false;
        }
        return true;
    }

    /**
     * Refreshes the cache, then classifies by dp: width under 600 gives 3 if height is also under
     * 600, else 0; width under 840 gives 1; wider gives 2. E.g. 700x400 dp gives 1.
     */
    public static int getScreenClass(Context context) {
        int[] resolveScreenSize = resolveScreenSize(context, true);
        int d2 = DensityUtils.pxToDp(context, resolveScreenSize[0]);
        int d3 = DensityUtils.pxToDp(context, resolveScreenSize[1]);
        if (d2 < 600) {
            return d3 < 600 ? 3 : 0;
        }
        return d2 < 840 ? 1 : 2;
    }

    /**
     * Stores the caller's array itself, so later writes to that array change the cache.
     */
    public static void setScreenSize(int[] iArr) {
        screenSize = iArr;
    }

    /**
     * Maps window height linearly from 260 dp (0.0) to 350 dp (1.0), clamped at both ends; e.g.
     * 305 dp gives 45 / 90 = 0.5.
     */
    public static float getFoldProgress(Context context) {
        int[] resolveScreenSize = resolveScreenSize(context, false);
        // A cache that does not hold two entries, or has no height, is refreshed from the window
        // first.
        if (resolveScreenSize.length != 2 || resolveScreenSize[1] <= 0) {
            resolveScreenSize = resolveScreenSize(context, true);
        }
        int d2 = DensityUtils.pxToDp(context, resolveScreenSize[1]);
        int i = d2 - 260;
        if (i < 0) {
            return 0.0f;
        }
        if (350 - d2 < 0) {
            return 1.0f;
        }
        float f = ((i * 1.0f) / 90);
        if (f < 0.0f) {
            return 0.0f;
        }
        if (f > 1.0f) {
            return 1.0f;
        }
        return f;
    }
}
