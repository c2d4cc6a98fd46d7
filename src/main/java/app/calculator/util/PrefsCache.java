/*
 * Caches device, window and layout values from CalculatorUtils and LayoutUtils in static fields,
 * each paired with a stale flag that starts true. Each getter recomputes its value only while its
 * flag is true and then clears the flag, so later calls get the stored value until clear(Context)
 * sets every flag back to true. Getters that take a context return the stored value untouched when
 * the context is null. Before any computation that value is the field default: false, 0, a
 * one-element array, or 3 for the aspect ratio type. Parameterless getters compute from
 * appContext.
 */
package app.calculator.util;

import android.content.Context;

import com.android.calculator2.CalculatorApplication;

/**
 * 设备与布局状态缓存
 * 每项结果在首次查询后缓存，直到对应的过期标记被重置
 */
public final class PrefsCache {

    // ==========================================
    // 缓存值
    // ==========================================
    public static boolean screenFoldFeature;
    public static boolean hideNavBar;
    public static int navigationBarHeight;
    public static int statusBarHeight;
    public static int deviceState;
    public static int zoomBottomBarHeight;
    public static int windowModeType;
    public static int zoomType;
    public static boolean tabletType;
    public static boolean landscapeLayout;
    public static boolean tabletDevice;
    public static boolean foldedLandscape;
    public static boolean largeScreenFolded;
    public static boolean rotationMatched;
    public static boolean padNineToOneSplit;
    public static boolean pocketFullScreen;
    public static boolean maxFoldScreen;
    public static boolean multiWindowAtTop;
    public static boolean flashCardZoom;
    public static boolean foldRemapDisplayDisabled;
    public static boolean padLayout;
    public static boolean foldedMultiWindow;
    public static boolean os34PocketStudio;
    public static boolean compactZoomType;
    public static boolean gestureNavigation;
    public static int windowHeight;
    public static boolean tabletNotFullscreen;
    public static int layoutMode;
    public static float densityRatio;
    public static float heightDpRatio360;
    public static boolean tablet;
    public static float heightDpRatio480;
    public static float heightDpRatio640;
    public static int buttonWidth;
    /**
     * Every member is static, so this instance shares the same state as direct static access.
     */
    public static final PrefsCache INSTANCE = new PrefsCache();

    // ==========================================
    // 各项缓存的过期标记
    // ==========================================
    public static boolean flashCardZoomStale = true;
    public static boolean maxFoldScreenStale = true;
    public static boolean tabletDeviceStale = true;
    public static boolean rotationMatchedStale = true;
    public static boolean largeScreenFoldedStale = true;
    public static boolean pocketFullScreenStale = true;
    public static boolean padNineToOneSplitStale = true;
    public static boolean foldRemapDisplayDisabledStale = true;
    public static boolean os34PocketStudioStale = true;
    public static boolean gestureNavigationStale = true;
    public static boolean tabletNotFullscreenStale = true;
    public static boolean padLayoutStale = true;
    public static boolean foldedLandscapeStale = true;
    public static boolean tabletStale = true;
    public static boolean tabletTypeStale = true;
    public static boolean compactZoomTypeStale = true;
    public static boolean unusedStale = true;          // 当前未使用
    public static boolean landscapeLayoutStale = true;
    public static boolean foldedMultiWindowStale = true;
    public static boolean screenFoldFeatureStale = true;
    public static boolean hideNavBarStale = true;
    public static boolean multiWindowAtTopStale = true;
    public static boolean windowModeTypeStale = true;
    public static boolean zoomTypeStale = true;
    public static boolean navigationBarHeightStale = true;
    public static boolean statusBarHeightStale = true;
    public static boolean deviceStateStale = true;
    public static boolean windowHeightStale = true;
    public static boolean zoomBottomBarHeightStale = true;
    public static boolean layoutModeStale = true;
    public static boolean buttonWidthStale = true;
    public static boolean keyboardDimensionsStale = true;
    public static boolean windowSizeStale = true;
    public static boolean aspectRatioTypeStale = true;
    public static boolean densityRatioStale = true;
    public static boolean heightDpRatio360Stale = true;
    public static boolean heightDpRatio480Stale = true;
    public static boolean heightDpRatio640Stale = true;
    /**
     * Until a real computation runs, a null-context getWindowSize returns this one-element array
     * holding 0.
     */
    public static int[] windowSize = new int[1];
    /**
     * Until a real computation runs, a null-context getKeyboardDimensions returns this one-element
     * array holding 0.0.
     */
    public static double[] keyboardDimensions = new double[1];
    /**
     * Starts at 3, the value isNonDefaultAspectRatio compares against, so nothing computed yet
     * means a null-context read of 3.
     */
    public static int aspectRatioType = 3;
    /**
     * Context used by the parameterless getters. It is set at class initialisation from the
     * application and replaced by setAppContext.
     */
    public static Context appContext = CalculatorApplication.getContext();

    /**
     * 检查设备是否为最大折叠屏
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isMaxFoldScreen(Context context) {
        // A null context returns whatever is stored, which is false until a call with a real
        // context has computed it.
        if (context == null) {
            return maxFoldScreen;
        }
        // Computed once per clear cycle, so later calls reuse the first answer even when they pass
        // a different context.
        if (maxFoldScreenStale) {
            maxFoldScreen = CalculatorUtils.isMaxFoldScreen(context);
            maxFoldScreenStale = false;
        }
        return maxFoldScreen;
    }

    /**
     * 检查设备是否在多窗口顶部模式
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isInMultiWindowAtTop(Context context) {
        // The answer stays fixed until clear(Context) runs, so a caller that needs a fresh reading
        // must clear first.
        if (context == null) {
            return multiWindowAtTop;
        }
        if (multiWindowAtTopStale) {
            multiWindowAtTop = CalculatorUtils.isInMultiWindowAtTop(context);
            multiWindowAtTopStale = false;
        }
        return multiWindowAtTop;
    }

    /**
     * Takes no context, because CalculatorUtils.isOs34PocketStudio needs none, so only the stale
     * flag controls recomputation.
     */
    public static final boolean isOs34PocketStudio() {
        if (os34PocketStudioStale) {
            os34PocketStudio = CalculatorUtils.isOs34PocketStudio();
            os34PocketStudioStale = false;
        }
        return os34PocketStudio;
    }

    /**
     * Not cached: each call asks FeatureFlags again.
     */
    public static final boolean getLightOsState() {
        return FeatureFlags.getLightOsState();
    }

    /**
     * Calling setAppContext alone changes the context but keeps this cached answer; clear(Context)
     * does both.
     */
    public static final boolean isTablet() {
        if (tabletStale) {
            tablet = CalculatorUtils.isTablet(appContext);
            tabletStale = false;
        }
        return tablet;
    }

    /**
     * 检查当前是否为小屏紧凑缩放
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isCompactZoomType(Context context) {
        // isFoldedOrCompact also uses this as its last test.
        if (context == null) {
            return compactZoomType;
        }
        if (compactZoomTypeStale) {
            compactZoomType = CalculatorUtils.isCompactZoomType(context);
            compactZoomTypeStale = false;
        }
        return compactZoomType;
    }

    /**
     * Computed from appContext. The value shares its CalculatorUtils check with isTabletType but
     * has its own cache and flag.
     */
    public static final boolean isTabletNotFullscreen() {
        if (tabletNotFullscreenStale) {
            tabletNotFullscreen = CalculatorUtils.isTabletNotFullscreen(appContext);
            tabletNotFullscreenStale = false;
        }
        return tabletNotFullscreen;
    }

    /**
     * Runs CalculatorUtils.isTabletNotFullscreen with the caller's context, so its stored answer
     * can differ from isTabletNotFullscreen, which used appContext.
     */
    public static final boolean isTabletType(Context context) {
        if (context == null) {
            return tabletType;
        }
        if (tabletTypeStale) {
            tabletType = CalculatorUtils.isTabletNotFullscreen(context);
            tabletTypeStale = false;
        }
        return tabletType;
    }

    /**
     * Computed from the first non-null context after a clear, then reused.
     */
    public static final boolean isPadNineToOneSplit(Context context) {
        if (context == null) {
            return padNineToOneSplit;
        }
        if (padNineToOneSplitStale) {
            padNineToOneSplit = CalculatorUtils.isPadNineToOneSplit(context);
            padNineToOneSplitStale = false;
        }
        return padNineToOneSplit;
    }

    /**
     * The stored answer is reused until clear(Context), so an orientation change that happens
     * without a clear still returns the earlier value.
     */
    public static final boolean isLandscapeLayout(Context context) {
        if (context == null) {
            return landscapeLayout;
        }
        if (landscapeLayoutStale) {
            landscapeLayout = CalculatorUtils.isLandscapeLayout(context);
            landscapeLayoutStale = false;
        }
        return landscapeLayout;
    }

    /**
     * Parameterless, with no context involved; only the flag decides when it recomputes.
     */
    public static final boolean isScreenFoldFeature() {
        if (screenFoldFeatureStale) {
            screenFoldFeature = CalculatorUtils.isScreenFoldFeature();
            screenFoldFeatureStale = false;
        }
        return screenFoldFeature;
    }

    /**
     * Delegates to CalculatorUtils.shouldUsePadLayout with the caller's context on the first call
     * after a clear.
     */
    public static final boolean shouldUsePadLayout(Context context) {
        if (context == null) {
            return padLayout;
        }
        if (padLayoutStale) {
            padLayout = CalculatorUtils.shouldUsePadLayout(context);
            padLayoutStale = false;
        }
        return padLayout;
    }

    /**
     * Computed from appContext, separately from isTablet and its cache.
     */
    public static final boolean isTabletDevice() {
        if (tabletDeviceStale) {
            tabletDevice = CalculatorUtils.isTabletDevice(appContext);
            tabletDeviceStale = false;
        }
        return tabletDevice;
    }

    /**
     * 检查宽高比类型是否不为 3
     *
     * @param context 上下文对象，为空时返回 false
     */
    public static final boolean isNonDefaultAspectRatio(Context context) {
        // A null context gives false outright, without consulting the stored type. Otherwise a
        // computed type of 1 gives true and 3 gives false.
        boolean result = false;
        if (context != null) {
            if (getAspectRatioType(context) != 3) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 更新上下文并将所有缓存标记为过期
     */
    public static final void clear(Context context) {
        // The context is replaced before the flags are reset, so the next parameterless getter
        // computes from the new context.
        setAppContext(context);
        // resetDefaults covers the aspect ratio, density and height-ratio flags, and the lines
        // below cover the rest. After clear, each getter therefore recomputes on its next call,
        // given a non-null context where it takes one.
        resetDefaults();
        flashCardZoomStale = true;
        maxFoldScreenStale = true;
        tabletDeviceStale = true;
        rotationMatchedStale = true;
        largeScreenFoldedStale = true;
        pocketFullScreenStale = true;
        padNineToOneSplitStale = true;
        foldRemapDisplayDisabledStale = true;
        os34PocketStudioStale = true;
        gestureNavigationStale = true;
        tabletNotFullscreenStale = true;
        padLayoutStale = true;
        foldedLandscapeStale = true;
        tabletStale = true;
        tabletTypeStale = true;
        compactZoomTypeStale = true;
        unusedStale = true;
        landscapeLayoutStale = true;
        foldedMultiWindowStale = true;
        screenFoldFeatureStale = true;
        hideNavBarStale = true;
        multiWindowAtTopStale = true;
        windowModeTypeStale = true;
        zoomTypeStale = true;
        navigationBarHeightStale = true;
        statusBarHeightStale = true;
        deviceStateStale = true;
        windowHeightStale = true;
        zoomBottomBarHeightStale = true;
        keyboardDimensionsStale = true;
        windowSizeStale = true;
        layoutModeStale = true;
        buttonWidthStale = true;
    }

    /**
     * 将宽高比、密度比及高度DP比缓存标记为过期
     */
    public static final void resetDefaults() {
        aspectRatioTypeStale = true;
        densityRatioStale = true;
        heightDpRatio360Stale = true;
        heightDpRatio480Stale = true;
        heightDpRatio640Stale = true;
    }

    public static final void setAppContext(Context context) {
        // A null argument falls back to the application context and does not leave appContext
        // null.
        appContext = context == null ? CalculatorApplication.getContext() : context;
    }

    /**
     * Uses appContext; changes only when navigationBarHeightStale is set by clear.
     */
    public static final int getNavigationBarHeight() {
        if (navigationBarHeightStale) {
            navigationBarHeight = CalculatorUtils.getNavigationBarHeight(appContext);
            navigationBarHeightStale = false;
        }
        return navigationBarHeight;
    }

    /**
     * 获取缩放类型
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getZoomType(Context context) {
        // A null context returns 0 until a real call stores the zoom type.
        if (context == null) {
            return zoomType;
        }
        if (zoomTypeStale) {
            zoomType = CalculatorUtils.getZoomType(context);
            zoomTypeStale = false;
        }
        return zoomType;
    }

    /**
     * 获取按钮宽度
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getButtonWidth(Context context) {
        // Comes from LayoutUtils, not CalculatorUtils, using the caller's context.
        if (context == null) {
            return buttonWidth;
        }
        if (buttonWidthStale) {
            buttonWidth = LayoutUtils.getButtonWidth(context);
            buttonWidthStale = false;
        }
        return buttonWidth;
    }

    /**
     * 获取窗口模式类型
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getWindowModeType(Context context) {
        // A null context returns 0 until a real call stores the window mode type.
        if (context == null) {
            return windowModeType;
        }
        if (windowModeTypeStale) {
            windowModeType = CalculatorUtils.getWindowModeType(context);
            windowModeTypeStale = false;
        }
        return windowModeType;
    }

    /**
     * Parameterless and computed from appContext once per clear cycle.
     */
    public static final int getDeviceState() {
        if (deviceStateStale) {
            deviceState = CalculatorUtils.getDeviceState(appContext);
            deviceStateStale = false;
        }
        return deviceState;
    }

    /**
     * 获取应用窗口尺寸
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int[] getWindowSize(Context context) {
        // Returns the stored array itself, so a caller that writes into it changes what later
        // callers receive until the next recompute.
        if (context == null) {
            return windowSize;
        }
        if (windowSizeStale) {
            windowSize = CalculatorUtils.getWindowSize(context);
            windowSizeStale = false;
        }
        return windowSize;
    }

    /**
     * Computed from appContext once per clear cycle.
     */
    public static final int getStatusBarHeight() {
        if (statusBarHeightStale) {
            statusBarHeight = CalculatorUtils.getStatusBarHeight(appContext);
            statusBarHeightStale = false;
        }
        return statusBarHeight;
    }

    /**
     * 获取宽高比类型
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getAspectRatioType(Context context) {
        // A null context returns the stored type, which is 3 before any computation. The value is
        // refreshed by resetDefaults as well as clear.
        if (context == null) {
            return aspectRatioType;
        }
        if (aspectRatioTypeStale) {
            aspectRatioType = CalculatorUtils.getAspectRatioType(context);
            aspectRatioTypeStale = false;
        }
        return aspectRatioType;
    }

    /**
     * 获取键盘尺寸
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final double[] getKeyboardDimensions(Context context) {
        // Like getWindowSize, this hands out the stored array itself rather than a copy.
        if (context == null) {
            return keyboardDimensions;
        }
        if (keyboardDimensionsStale) {
            keyboardDimensions = CalculatorUtils.getKeyboardDimensions(context);
            keyboardDimensionsStale = false;
        }
        return keyboardDimensions;
    }

    /**
     * 获取高度DP比 (360dp)
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final float getHeightDpRatio360(Context context) {
        // Passes 360.0F as the reference height. The 480 and 640 getters differ only in that
        // constant and in their own cache.
        if (context == null) {
            return heightDpRatio360;
        }
        if (heightDpRatio360Stale) {
            heightDpRatio360 = CalculatorUtils.getHeightDpRatio(context, 360.0F);
            heightDpRatio360Stale = false;
        }
        return heightDpRatio360;
    }

    /**
     * 获取高度DP比 (480dp)
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final float getHeightDpRatio480(Context context) {
        if (context == null) {
            return heightDpRatio480;
        }
        if (heightDpRatio480Stale) {
            heightDpRatio480 = CalculatorUtils.getHeightDpRatio(context, 480.0F);
            heightDpRatio480Stale = false;
        }
        return heightDpRatio480;
    }

    /**
     * 获取布局模式
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getLayoutMode(Context context) {
        // Comes from LayoutUtils with the caller's context.
        if (context == null) {
            return layoutMode;
        }
        if (layoutModeStale) {
            layoutMode = LayoutUtils.getLayoutMode(context);
            layoutModeStale = false;
        }
        return layoutMode;
    }

    /**
     * Computed from appContext once per clear cycle.
     */
    public static final int getZoomBottomBarHeight() {
        if (zoomBottomBarHeightStale) {
            zoomBottomBarHeight = CalculatorUtils.getZoomBottomBarHeight(appContext);
            zoomBottomBarHeightStale = false;
        }
        return zoomBottomBarHeight;
    }

    /**
     * 获取高度DP比 (640dp)
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final float getHeightDpRatio640(Context context) {
        if (context == null) {
            return heightDpRatio640;
        }
        if (heightDpRatio640Stale) {
            heightDpRatio640 = CalculatorUtils.getHeightDpRatio(context, 640.0F);
            heightDpRatio640Stale = false;
        }
        return heightDpRatio640;
    }

    /**
     * 获取设备密度比率
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final float getDensityRatio(Context context) {
        // Refreshed by resetDefaults, so it can be recomputed without clearing the other values.
        if (context == null) {
            return densityRatio;
        }
        if (densityRatioStale) {
            densityRatio = CalculatorUtils.getDensityRatio(context);
            densityRatioStale = false;
        }
        return densityRatio;
    }

    /**
     * 获取窗口高度
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final int getWindowHeight(Context context) {
        // A null context returns 0 until a real call stores the height.
        if (context == null) {
            return windowHeight;
        }
        if (windowHeightStale) {
            windowHeight = CalculatorUtils.getWindowHeight(context);
            windowHeightStale = false;
        }
        return windowHeight;
    }

    /**
     * 检查是否为翻转卡片缩放
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isFlashCardZoom(Context context) {
        // Computed from the first non-null context after a clear.
        if (context == null) {
            return flashCardZoom;
        }
        if (flashCardZoomStale) {
            flashCardZoom = CalculatorUtils.isFlashCardZoom(context);
            flashCardZoomStale = false;
        }
        return flashCardZoom;
    }

    /**
     * Parameterless and computed from appContext.
     */
    public static final boolean isFoldRemapDisplayDisabled() {
        if (foldRemapDisplayDisabledStale) {
            foldRemapDisplayDisabled = CalculatorUtils.isFoldRemapDisplayDisabled(appContext);
            foldRemapDisplayDisabledStale = false;
        }
        return foldRemapDisplayDisabled;
    }

    /**
     * 检查是否处于大屏折叠、口袋全屏或小屏紧凑缩放状态
     *
     * @param context 上下文对象，为空时返回 false
     */
    public static final boolean isFoldedOrCompact(Context context) {
        // A null context gives false instead of combining stored values. The OR stops at the first
        // true result, so when isLargeScreenFolded is true the pocket and compact checks do not
        // run and their flags stay stale.
        if (context == null) {
            return false;
        }
        return isLargeScreenFolded(context) || isPocketFullScreen(context) || isCompactZoomType(context);
    }

    /**
     * 检查设备是否在大屏折叠状态
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isLargeScreenFolded(Context context) {
        // Also the first test in isFoldedOrCompact.
        if (context == null) {
            return largeScreenFolded;
        }
        if (largeScreenFoldedStale) {
            largeScreenFolded = CalculatorUtils.isLargeScreenFolded(context);
            largeScreenFoldedStale = false;
        }
        return largeScreenFolded;
    }

    /**
     * 检查是否为折叠多窗口状态
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isFoldedMultiWindow(Context context) {
        // A null context returns false until a real call stores the result.
        if (context == null) {
            return foldedMultiWindow;
        }
        if (foldedMultiWindowStale) {
            foldedMultiWindow = CalculatorUtils.isFoldedMultiWindow(context);
            foldedMultiWindowStale = false;
        }
        return foldedMultiWindow;
    }

    /**
     * 检查设备是否在口袋全屏状态
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isPocketFullScreen(Context context) {
        // Also the second test in isFoldedOrCompact, where it runs only when the large-screen
        // check is false.
        if (context == null) {
            return pocketFullScreen;
        }
        if (pocketFullScreenStale) {
            pocketFullScreen = CalculatorUtils.isPocketFullScreen(context);
            pocketFullScreenStale = false;
        }
        return pocketFullScreen;
    }

    /**
     * 检查是否为折叠横屏状态
     *
     * @param context 上下文对象，如果为空直接返回缓存的值
     */
    public static final boolean isFoldedLandscape(Context context) {
        // Computed from the first non-null context after a clear.
        if (context == null) {
            return foldedLandscape;
        }
        if (foldedLandscapeStale) {
            foldedLandscape = CalculatorUtils.isFoldedLandscape(context);
            foldedLandscapeStale = false;
        }
        return foldedLandscape;
    }

    /**
     * Parameterless and computed from appContext.
     */
    public static final boolean isHideNavBar() {
        if (hideNavBarStale) {
            hideNavBar = CalculatorUtils.isHideNavBar(appContext);
            hideNavBarStale = false;
        }
        return hideNavBar;
    }

    /**
     * Parameterless and computed from appContext once per clear cycle.
     */
    public static final boolean isGestureNavigation() {
        if (gestureNavigationStale) {
            gestureNavigation = CalculatorUtils.isGestureNavigation(appContext);
            gestureNavigationStale = false;
        }
        return gestureNavigation;
    }

    /**
     * Parameterless and computed from appContext; clear(Context) marks it stale.
     */
    public static final boolean isRotationMatched() {
        if (rotationMatchedStale) {
            rotationMatched = CalculatorUtils.isRotationMatched(appContext);
            rotationMatchedStale = false;
        }
        return rotationMatched;
    }
}
