/*
 * Computes the size limits and the on-screen resize rectangle of a floating calculator window.
 * initLayout reads paddings and base sizes from resources, works out orientation and screen
 * extents, and restores the last saved size through view.updateWindowSize after clamping;
 * updateOrientation recomputes the same limits when rotation changes. The clamp methods bound
 * width to minWidth..maxWidth and height to windowHeight..maxHeight. updateRect derives the
 * rectangle edges from the window position plus a drag offset, and adjustPosition pulls
 * layoutParams back into range before refreshing it. setLayoutParams must be called before
 * updateRect or adjustPosition, and initLayout before the clamps give real bounds.
 */
package app.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PreferenceUtils;

public class FloatLayoutZoomHelper {
    private static final String TAG = "FloatLayoutZoomHelper";
    public Context context;
    public FloatLayout view;
    public float minWidth;
    public float maxWidth;
    /**
     * Minimum (and base) height of the window content; the clamps never return less.
     */
    public float windowHeight;
    public float maxHeight;
    public float screenWidth;
    public float screenHeight;
    public int portraitHeight;
    public int landscapeHeight;
    public int statusBarHeight;
    public int navigationBarHeight;
    /**
     * Vertical offset subtracted from the window's y location in landscape; the status bar height
     * in portrait, 0 right after a switch to landscape, and the menu's y after adjustPosition.
     */
    public int offsetY;
    public boolean landscape = false;
    public int paddingStart;
    public int paddingEnd;
    public int paddingTop;
    public int paddingBottom;
    public float rectLeft = 0;
    public float rectTop = 0;
    public float rectRight = 0;
    public float rectBottom = 0;
    /**
     * Filled with the four zero edges at construction; getRect overwrites and returns this same
     * array, so a caller's copy changes on the next call.
     */
    public float[] rectValues = {rectLeft, rectTop, rectRight, rectBottom};
    public WindowManager.LayoutParams layoutParams;

    public FloatLayoutZoomHelper(Context context, FloatLayout view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Example with windowHeight 400, maxHeight 900 and 12px paddings: a request of 300 clamps to
     * 400 and returns 424.
     */
    public int toWindowHeight(int dialogHeight) {
        return clampHeight(dialogHeight)
                + paddingTop + paddingBottom;
    }

    public int toWindowWidth(int dialogWidth) {
        return clampWidth(dialogWidth) + paddingStart + paddingEnd;
    }

    /**
     * On tablets and folded large screens a fixed 48dp margin takes the place of paddingEnd on the
     * right.
     */
    public float getDragRangeX() {
        if (CalculatorUtils.isTablet(context) || CalculatorUtils.isLargeScreenFolded(context)) {
            return screenWidth - minWidth - paddingStart - context.getResources().getDimensionPixelSize(R.dimen.dimens_48dp);
        }
        return screenWidth - minWidth - paddingStart - paddingEnd;
    }

    /**
     * Phones get 0. On large screens it is half the free vertical space minus the status bar:
     * screenHeight 2000, windowHeight 800 and 12px paddings give 1176 / 2 - 60 = 528 for a 60px
     * status bar.
     */
    public float getDragRangeY() {
        float extraDragRange = 0;
        float allDragRange = screenHeight - windowHeight - paddingTop - paddingBottom;
        if (CalculatorUtils.isTablet(context) || CalculatorUtils.isLargeScreenFolded(context)) {
            extraDragRange = allDragRange / 2f - CalculatorUtils.getStatusBarHeight(context);
        }
        return extraDragRange;
    }

    public int innerHeight(int viewHeight) {
        return viewHeight - paddingTop - paddingBottom;
    }

    public int innerWidth(int viewWidth) {
        return viewWidth - paddingStart - paddingEnd;
    }

    public float getWindowHeight() {
        return windowHeight;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float[] getRect() {
        rectValues[0] = rectLeft;
        rectValues[1] = rectTop;
        rectValues[2] = rectRight;
        rectValues[3] = rectBottom;
        return rectValues;
    }

    public int getRectHeight() {
        return (int) (rectBottom - rectTop);
    }

    public int getRectWidth() {
        return (int) (rectRight - rectLeft);
    }

    public void initLayout() {
        // With no context or view nothing is set, so every limit stays 0.
        if (context == null) {
            return;
        } else if (view == null) {
            return;
        }
        paddingStart = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        paddingEnd = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_width);
        portraitHeight = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_height);
        landscapeHeight = context.getResources().getDimensionPixelSize(R.dimen.float_window_background_height_horizontal);
        statusBarHeight = CalculatorUtils.getStatusBarHeight(context);
        navigationBarHeight = CalculatorUtils.getNavigationBarHeight(context);

        offsetY = statusBarHeight;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int mOrientation = context.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Treated as landscape only when the configuration says so and the display is turned 90 or
        // 270 degrees.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation != Surface.ROTATION_0
                && rotation != Surface.ROTATION_180) {
            screenWidth = CalculatorUtils.getAvailableWidth(context);
            screenHeight = dm.heightPixels;

            landscape = true;
            windowHeight = landscapeHeight;
            maxWidth = screenWidth - paddingStart - paddingEnd;
            if (CalculatorUtils.isTablet(context) && CalculatorUtils.isRomSupported()) {
                // Tablets on a supported ROM take the height from the maximum window bounds rather
                // than display metrics.
                screenHeight = getWindowBounds().height();
                maxHeight = screenHeight - paddingBottom - paddingBottom - offsetY - navigationBarHeight;
            } else if (CalculatorUtils.isLargeScreenFolded(context)) {
                maxHeight = screenHeight - paddingTop - paddingBottom;
            } else {
                // Phones in landscape get maxHeight equal to windowHeight, so the height cannot
                // grow there.
                maxHeight = windowHeight;
            }
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = CalculatorUtils.getAvailableHeight(context);

            landscape = false;
            windowHeight = portraitHeight;
            maxWidth = screenWidth - paddingStart - paddingEnd;
            maxHeight = screenHeight - paddingTop - paddingBottom - offsetY - navigationBarHeight;
            if (CalculatorUtils.isTablet(context) && CalculatorUtils.isRomSupported()) {
                // Here screenWidth is replaced after maxWidth was already taken from the
                // display-metrics width, so maxWidth keeps that earlier value.
                screenWidth = getWindowBounds().width();
            }
        }
        // The saved size lives in the float_window_sp preferences and defaults to the minimum
        // size; both values are clamped before use.
        int last_width = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int) minWidth);
        int last_height = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int) windowHeight);
        view.updateWindowSize(clampWidth(last_width), clampHeight(last_height), false);
    }

    /**
     * getMaximumWindowMetrics and WindowMetrics exist only from Android 11 (API 30).
     */
    public final Rect getWindowBounds() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
        return metrics.getBounds();
    }

    /**
     * Raises to windowHeight first; then phones in landscape always get windowHeight, and the rest
     * are capped at maxHeight. With windowHeight 400 and maxHeight 900: 300 gives 400, 1000 gives
     * 900, 600 gives 600, and 600 on a landscape phone gives 400.
     */
    public final int clampHeight(int value) {
        if (value < windowHeight) {
            return (int) windowHeight;
        }
        if (CalculatorUtils.isLargeScreenFolded(context) || CalculatorUtils.isTablet(context) || !landscape) {
            if (value > maxHeight) {
                return (int) maxHeight;
            }
        } else {
            return (int) windowHeight;
        }
        return value;
    }

    /**
     * The minimum is applied before the maximum, so if maxWidth is below minWidth the result is
     * maxWidth.
     */
    public final int clampWidth(int value) {
        if (value < minWidth) {
            value = (int) minWidth;
        }
        if (value > maxWidth) {
            value = (int) maxWidth;
        }
        return value;
    }

    public void setLayoutParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    /**
     * Width is corrected by moving the left edge with the right edge fixed; height by moving the
     * bottom edge with the top fixed. Right 500, left 300 and minWidth 300 move left to 200.
     */
    public void clampRect() {
        if (rectRight - rectLeft < minWidth) {
            rectLeft = (rectRight - minWidth);
        }
        if (rectBottom - rectTop < windowHeight) {
            rectBottom = rectTop + windowHeight;
        }

        if (rectRight - rectLeft > maxWidth) {
            rectLeft = (rectRight - maxWidth);
        }
        if (rectBottom - rectTop > maxHeight) {
            rectBottom = rectTop + maxHeight;
        }
    }

    /**
     * In landscape the horizontal edges come from layoutParams.x and the vertical ones from
     * location; in portrait it is the other way round. The offset parameters stretch the left and
     * bottom edges, and the field is reached as this.offsetY because the parameter hides it.
     */
    public void updateRect(int[] location, float offsetX, float offsetY) {
        if (landscape) {
            rectLeft = layoutParams.x + offsetX + paddingStart;
            rectTop = location[1] - this.offsetY + paddingTop;
            rectRight = layoutParams.x + view.getWidth() - paddingEnd;
            rectBottom = location[1] - this.offsetY + offsetY + view.getHeight() - paddingTop;
        } else {
            rectLeft = location[0] + offsetX + paddingStart;
            rectTop = layoutParams.y + paddingTop;
            rectRight = location[0] + view.getWidth() - paddingEnd;
            rectBottom = layoutParams.y + offsetY + view.getHeight() - paddingTop;
        }
        clampRect();
    }

    public void updateOrientation(boolean isLandscape) {
        LogUtils.verbose(TAG, "updateOrientation: " + isLandscape);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = isLandscape ? CalculatorUtils.getAvailableWidth(context) : dm.widthPixels;
        screenHeight = (isLandscape ? dm.heightPixels : CalculatorUtils.getAvailableHeight(context));
        landscape = isLandscape;
        if (isLandscape) {
            offsetY = 0;
            if (CalculatorUtils.isLargeScreenFolded(context)) {
                windowHeight = portraitHeight;
            } else {
                windowHeight = landscapeHeight;
            }
            // A screen narrower than the inner height shrinks windowHeight to the screen width
            // minus vertical padding, so the window fits across.
            if (screenWidth < windowHeight - paddingTop - paddingBottom) {
                windowHeight = screenWidth - paddingBottom - paddingTop;
            }
            maxWidth = screenWidth - paddingStart - paddingEnd;
            // Large screens restore the saved size with the new limits instead of keeping the
            // current view size.
            if (CalculatorUtils.isTablet(context) || CalculatorUtils.isLargeScreenFolded(context)) {
                maxHeight = screenHeight - paddingBottom - paddingTop - statusBarHeight;

                int last_width = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int) minWidth);
                int last_height = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int) windowHeight);
                view.updateWindowSize(clampWidth(last_width), clampHeight(last_height), true);
            } else {
                if (CalculatorUtils.isLargeScreenFolded(context)) {
                    maxHeight = screenWidth - paddingStart - paddingEnd;
                } else {
                    maxHeight = windowHeight;
                }

                // Landscape phones keep the clamped current width less horizontal padding and are
                // forced to the base height.
                view.updateWindowSize(clampWidth(view.getWidth()) - paddingStart - paddingEnd, (int) windowHeight, true);
            }
        } else {
            // Back in portrait the status bar again shifts the window down.
            offsetY = statusBarHeight;
            windowHeight = portraitHeight;
            maxWidth = screenWidth - paddingStart - paddingEnd;
            maxHeight = screenHeight - paddingTop - paddingEnd - offsetY;

            if (CalculatorUtils.isTablet(context) || CalculatorUtils.isLargeScreenFolded(context)) {
                int last_width = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int) minWidth);
                int last_height = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int) windowHeight);
                view.updateWindowSize(clampWidth(last_width), clampHeight(last_height), true);
            } else {
                // Portrait phones keep the clamped current view width less vertical padding, with
                // the portrait base height.
                view.updateWindowSize(clampWidth(view.getWidth()) - paddingTop - paddingBottom, (int) windowHeight, true);
            }
        }
    }

    /**
     * Landscape keeps x between 0 and screenWidth minus the view width plus the navigation bar.
     * Portrait clamps y at 0 and, if y is below location[1], moves it to location[1] -
     * navigationBarHeight + paddingBottom; with location[1] 500, y 600, a 100px bar and 12px
     * padding, y becomes 412 and offsetY 88. The rectangle is then rebuilt with no drag offset.
     */
    public void adjustPosition(int[] location, int[] menulocation) {
        if (landscape) {
            offsetY = menulocation[1];
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            int navigationBarSize = navigationBarHeight;
            if (layoutParams.x > screenWidth - view.getWidth() + navigationBarSize) {
                layoutParams.x = (int) screenWidth - view.getWidth() + navigationBarSize;
            }
        } else {
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            }
            if (layoutParams.y > location[1]) {
                layoutParams.y = location[1] - navigationBarHeight + paddingBottom;
            }
            this.offsetY = location[1] - layoutParams.y;
        }
        updateRect(location, 0, 0);

        // In portrait maxHeight is recomputed from the new offsetY, so the window can grow only
        // into the space left below its top.
        if (!landscape) {
            maxHeight = screenHeight - paddingBottom - offsetY - paddingTop - navigationBarHeight;
        }
    }
}
