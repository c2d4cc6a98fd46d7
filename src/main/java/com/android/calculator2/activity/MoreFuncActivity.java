/*
 * Shows a grid of converter entries built from resource arrays, with an optional mortgage entry
 * inserted second, and sizes that grid to the current window shape. onCreate binds the content
 * container and calls initView. initView builds the item list, sets the toolbar and top padding
 * for multi-window and zoom states, and calls initFunctionListView, which inflates the grid and
 * gives its adapter a per-row height from calculateItemSize. Configuration, multi-window, restart
 * and zoom-window events set pendingRefresh and call refreshFunctionList, which posts a full
 * rebuild through initView to the handler. A seek bar opened from the toolbar menu changes the
 * zoom-window transparency.
 */
package com.android.calculator2.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapter.MoreFuncListAdapter;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.FeatureFlags;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.ZoomTransparencySettings;

import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 单位换算
 */
public class MoreFuncActivity extends BaseActivity {
    /**
     * Language codes for which the mortgage entry may be offered; isMortgageSupported compares
     * them with the bare language of the default locale, so any region variant of these languages
     * also matches.
     */
    public static final List mortgageLocales = List.of("zh", "ug", "bo");
    public COUIToolbar toolbar;
    public COUISeekBar seekBar;
    public MenuItem transparencyMenuItem;
    public LinearLayout seekBarLayout;
    public GridView functionGridView;
    public MoreFuncListAdapter functionAdapter;
    public Resources resources;
    public LinearLayout contentLayout;
    public View functionPaddingView;
    public View tabView;
    /**
     * Set by initView only in the multi-window branch where the tab view is hidden: the padding
     * view height plus the more_function_margin_top dimension.
     */
    public int multiWindowTopMargin = 0;
    public int extraOffset = 0;
    /**
     * Grid items, rebuilt by buildFunctionList on every initView; computeRowCount divides its size
     * by the column count.
     */
    public ArrayList functionItems;
    /**
     * Density of the last configuration that caused a rebuild; it starts at 0, so the first
     * non-multi-window configuration change always counts as a density change.
     */
    public float lastDensityDpi;
    /**
     * Hides the transparency seek bar and shows the toolbar again. It is posted 2000 ms after the
     * menu item opens the seek bar, removed when the user starts dragging, and removed in
     * onDestroy; the visibility check makes a run harmless when the bar is already gone.
     */
    public Runnable hideSeekBarRunnable = () -> {
        if (seekBarLayout != null && seekBarLayout.getVisibility() != View.GONE) {
            seekBarLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
    };
    public Context activityContext;
    /**
     * Must be true for refreshFunctionList to rebuild; initView clears it at its end, so one
     * rebuild also absorbs any request made before it ran.
     */
    public boolean pendingRefresh = false;
    public Handler handler;
    public IOplusZoomWindowObserver zoomWindowObserver;
    public boolean isFolded = false;
    // 0: normal, 1: multi-window, 2: folded state when the instance state was saved
    public int savedWindowMode = 0;
    /**
     * Counts resumes up to 2 so registerLayoutListener runs only on the first two onResume calls.
     */
    public int resumeCount = 0;
    /**
     * Screen size in dp recorded by initView; onConfigurationChanged rebuilds when a new
     * configuration differs from it.
     */
    public int lastScreenWidthDp;
    public int lastScreenHeightDp;

    /**
     * The handler and zoom-window observer are created here so onCreate can register the observer
     * before any view exists; both hold the activity only through weak references.
     */
    public MoreFuncActivity() {
        super();
        this.handler = new MoreFuncActivity.ActivityHandler(this);
        this.zoomWindowObserver = new MoreFuncActivity.ZoomWindowObserver(this);
    }

    /**
     * Static accessors used by the listeners and posted runnables below to reach this activity's
     * fields and initView.
     */
    public static COUISeekBar getSeekBar(MoreFuncActivity activity) {
        return activity.seekBar;
    }

    public static Context getActivityContext(MoreFuncActivity activity) {
        return activity.activityContext;
    }

    public static MoreFuncListAdapter getFunctionAdapter(MoreFuncActivity activity) {
        return activity.functionAdapter;
    }

    public static LinearLayout getSeekBarLayout(MoreFuncActivity activity) {
        return activity.seekBarLayout;
    }

    public static LinearLayout getContentLayout(MoreFuncActivity activity) {
        return activity.contentLayout;
    }

    public static View getTabView(MoreFuncActivity activity) {
        return activity.tabView;
    }

    public static COUIToolbar getToolbar(MoreFuncActivity activity) {
        return activity.toolbar;
    }

    public static void setPendingRefresh(MoreFuncActivity activity, boolean value) {
        activity.pendingRefresh = value;
    }

    public static void runInitView(MoreFuncActivity activity) {
        activity.initView();
    }

    /**
     * Returns the toolbar area to its resting state: the toolbar is shown, and once the seek bar
     * layout is bound the transparency menu item is shown only if needZoomTransparencyIcon says
     * so, updateWindowAlpha runs and the seek bar layout is hidden. initToolbar and
     * onConfigurationChanged call it, so a configuration change while the seek bar is open closes
     * it.
     */
    private void resetToolbarState() {
        View toolbarView = this.toolbar;
        if (toolbarView != null) {
            toolbarView.setVisibility(View.VISIBLE);
        }

        if (this.seekBarLayout == null) {
            return;
        }

        // The menu item is null until onCreateOptionsMenu has inflated the menu, hence the check.
        MenuItem menuItem = this.transparencyMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(ZoomTransparencySettings.needZoomTransparencyIcon(this));
        }

        this.updateWindowAlpha();
        this.seekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the seek bar at the stored transparency size; each progress change is saved and
     * converted to an alpha that applyZoomAlpha applies at once, so dragging both previews and
     * stores the value.
     */
    private void initSeekBar() {
        this.seekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        this.seekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                float alpha = ZoomTransparencySettings.sizeToAlpha(progress);
                ZoomTransparencySettings.setZoomTransparencySize(getActivityContext(MoreFuncActivity.this), progress);
                applyZoomAlpha(alpha, getSeekBar(MoreFuncActivity.this));
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug("MoreFuncActivity", "onStartTrackingTouch");
                // Cancels the pending auto-hide so the bar stays open while the user drags.
                getSeekBarLayout(MoreFuncActivity.this).removeCallbacks(hideSeekBarRunnable);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                // Releasing the thumb closes the seek bar at once instead of waiting for the
                // delayed hide.
                getSeekBarLayout(MoreFuncActivity.this).setVisibility(View.GONE);
                getToolbar(MoreFuncActivity.this).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only in window mode type 6 with a stored cutout size of zero or less, waits for the tab
     * view's first layout, passes its on-screen y position to updateCutoutSize, and invalidates
     * the adapter when that position is non-zero so the grid redraws. The listener removes itself
     * on its first call, so each registration measures once.
     */
    private void registerLayoutListener() {
        int cutoutSize = CalculatorUtils.getCutoutSize();
        boolean noCutout = cutoutSize <= 0;
        if (this.tabView != null && CalculatorUtils.getWindowModeType(this.activityContext) == 6 && noCutout) {
            tabView.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    getTabView(MoreFuncActivity.this).getLocationOnScreen(location);
                    getTabView(MoreFuncActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    CalculatorUtils.updateCutoutSize(getActivityContext(MoreFuncActivity.this), location[1]);
                    if (location[1] != 0 && getFunctionAdapter(MoreFuncActivity.this) != null) {
                        getFunctionAdapter(MoreFuncActivity.this).notifyDataSetInvalidated();
                    }
                }
            }));
        }

    }

    /**
     * Must run after transparencyMenuItem is set, since it attaches the click listener to that
     * item; onCreateOptionsMenu assigns it just before calling here.
     */
    private void initToolbar() {
        this.resetToolbarState();
        LogUtils.debug("MoreFuncActivity", "initToolbar()");
        this.initSeekBar();
        this.transparencyMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getToolbar(MoreFuncActivity.this).setVisibility(View.GONE);
                getSeekBarLayout(MoreFuncActivity.this).setVisibility(View.VISIBLE);
                getSeekBar(MoreFuncActivity.this).setEnabled(true);
                getSeekBar(MoreFuncActivity.this).setVisibility(View.VISIBLE);
                // Returning false leaves the click unconsumed, so onOptionsItemSelected still
                // receives it.
                getSeekBarLayout(MoreFuncActivity.this).postDelayed(hideSeekBarRunnable, 2000L);
                return false;
            }
        });
    }

    /**
     * Rebuilds the whole screen: item list, toolbar, tab view and top padding view, then the grid.
     * It reads resources, activityContext and contentLayout, so onCreate sets those first;
     * refreshFunctionList reruns it after a layout change.
     */
    private void initView() {
        CalculatorUtils.applyDefaultDensity(this);
        LogUtils.debug("MoreFuncActivity", "initView");
        this.functionItems = this.buildFunctionList();
        CalculatorUtils.applyDefaultDensity(this);
        this.isFolded = PrefsCache.isFlashCardZoom(this);
        this.toolbar = (COUIToolbar) this.findViewById(com.coloros.calculator.R.id.toolbar);
        this.toolbar.setTitle(com.coloros.calculator.R.string.convert);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.functionPaddingView = this.findViewById(com.coloros.calculator.R.id.view_function_padding);
        this.seekBarLayout = (LinearLayout) this.findViewById(com.coloros.calculator.R.id.ll_seek_bar_default);
        this.seekBar = (COUISeekBar) this.findViewById(com.coloros.calculator.R.id.seek_bar_default);
        this.tabView = this.findViewById(com.coloros.calculator.R.id.tabView);
        // The tab view's top padding covers the status bar height plus tab_padding_top, so its
        // content starts below the status bar.
        this.tabView.setPadding(0, CalculatorUtils.getStatusBarHeight(this) + this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.tab_padding_top), 0, 0);
        this.lastScreenHeightDp = this.getResources().getConfiguration().screenHeightDp;
        this.lastScreenWidthDp = this.getResources().getConfiguration().screenWidthDp;
        int[] realSize = LayoutUtils.resolveScreenSize(this, true);
        int windowMode = CalculatorUtils.getWindowModeType(this);
        ConstraintLayout.LayoutParams layoutParams;
        // In multi-window, when fitsLayout accepts the real screen size, the tab view is hidden
        // and the padding view alone takes the status bar height plus tab_padding_top, the latter
        // dropped in window mode type 7. Otherwise the padding view takes more_function_margin_top
        // and is hidden in window mode types 6, 7 and 8. Outside multi-window the same margin is
        // used unless isFlashCardZoom was true and the zoom type is not 3, which hides the padding
        // view.
        if (this.isInMultiWindowMode()) {
            if (LayoutUtils.fitsLayout(this, realSize, windowMode, false)) {
                this.tabView.setVisibility(View.GONE);
                layoutParams = (ConstraintLayout.LayoutParams) this.functionPaddingView.getLayoutParams();
                int topPadding = CalculatorUtils.getStatusBarHeight(this);
                if (windowMode != 7) {
                    topPadding += this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.tab_padding_top);
                }

                layoutParams.height = topPadding;
                this.functionPaddingView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
                this.functionPaddingView.setVisibility(View.VISIBLE);
                // Example: a status bar of 80 px, tab_padding_top of 20 px and
                // more_function_margin_top of 40 px give a padding view of 100 px and a
                // multiWindowTopMargin of 140 px.
                this.multiWindowTopMargin = topPadding + this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_margin_top);
            } else {
                layoutParams = (ConstraintLayout.LayoutParams) this.functionPaddingView.getLayoutParams();
                layoutParams.height = this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_margin_top);
                this.functionPaddingView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
                if (windowMode != 8 && windowMode != 6 && windowMode != 7) {
                    this.functionPaddingView.setVisibility(View.VISIBLE);
                } else {
                    this.functionPaddingView.setVisibility(View.GONE);
                }

                this.tabView.setVisibility(View.VISIBLE);
            }
        } else if (!this.isFolded || PrefsCache.getZoomType(this) == 3) {
            layoutParams = (ConstraintLayout.LayoutParams) this.functionPaddingView.getLayoutParams();
            layoutParams.height = this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_margin_top);
            this.functionPaddingView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
            this.functionPaddingView.setVisibility(View.VISIBLE);
            this.tabView.setVisibility(View.VISIBLE);
        } else {
            this.functionPaddingView.setVisibility(View.GONE);
        }

        // The grid is built last because initFunctionListView wraps the functionItems built above.
        this.initFunctionListView();
        this.pendingRefresh = false;
    }

    /**
     * Unregisters at most once: the field is nulled afterwards, so a second call does nothing.
     */
    private void unregisterZoomObserver() {
        if (this.zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(this.zoomWindowObserver);
            this.zoomWindowObserver = null;
        }

    }

    /**
     * Resource ids of the icon array with the mortgage icon inserted at index 1, lining up with
     * insertMortgageEntry on the name and flag arrays; the array must yield at least one id or
     * List.add at index 1 throws.
     */
    public final List getIconIdsWithMortgage(TypedArray functionIcons) {
        List ids = this.getResourceIds(functionIcons);
        ids.add(1, com.coloros.calculator.R.drawable.svg_mortgage);
        return ids;
    }

    /**
     * Returns a copy of {@code source} with {@code insert} placed at index 1.
     */
    public final String[] insertMortgageEntry(String[] source, String insert) {
        // Precondition: source must be non-empty, because index 0 is always copied from it.
        // Example: source {"a", "b", "c"} with insert "m" gives {"a", "m", "b", "c"}: index 0
        // copies source[0], index 1 takes insert, and indexes 2 and 3 copy source[1] and
        // source[2].
        int length = source.length;
        byte offset = 1;
        String[] result = new String[length + offset];

        for (int index = 0; index < length + offset; ++index) {
            if (index < 1) {
                result[index] = source[index];
            } else if (index == 1) {
                result[index] = insert;
            } else {
                result[index] = source[index - offset];
            }
        }
        return result;
    }

    /**
     * Builds one FunctionItem per kept index of three parallel resource arrays: icons, display
     * names and flag keys. When mortgage is supported, the mortgage icon, name and "mortgage" key
     * go in at index 1 of each. The loop bound comes from the icon list, so the name and flag
     * arrays need at least as many entries.
     */
    public final ArrayList buildFunctionList() {
        ArrayList items = new ArrayList();
        TypedArray iconArray = this.resources.obtainTypedArray(com.coloros.calculator.R.array.function_icons);
        List iconList = this.getResourceIds(iconArray);
        // isMortgageSupported is evaluated here and again for the names and keys; the three arrays
        // stay aligned only while both calls return the same answer.
        if (isMortgageSupported()) {
            iconList = getIconIdsWithMortgage(iconArray);
        }

        int size = iconList.size();
        int[] iconIds = new int[size];
        // When the empty-region state is on, both loops start at index 1, so the entry at index 0
        // gets no item and iconIds[0] stays 0.
        int emptyRegionFlag = FeatureFlags.getEmptyRegionState() ? 1 : 0;
        int line;

        for (line = emptyRegionFlag; line < size; ++line) {
            iconIds[line] = ((Number) iconList.get(line)).intValue();
        }
        // The TypedArray is recycled once its ids are copied into iconIds; it is not read after
        // this.
        iconArray.recycle();
        String[] titleArray = this.resources.getStringArray(com.coloros.calculator.R.array.function_names);
        String[] keyArray = this.resources.getStringArray(com.coloros.calculator.R.array.function_flags);
        if (isMortgageSupported()) {
            titleArray = insertMortgageEntry(titleArray, this.getString(com.coloros.calculator.R.string.mortgage));
            keyArray = insertMortgageEntry(keyArray, "mortgage");
        }

        String flag;
        for (line = emptyRegionFlag; line < size; ++line) {
            // Items whose key is "mortgage" are dropped while mortgage is not supported; every
            // other key is kept.
            if (!shouldHideFlag(keyArray[line])) {
                MoreFuncListAdapter.FunctionItem item = new MoreFuncListAdapter.FunctionItem();
                item.setIconRes(iconIds[line]);
                item.setDescription(titleArray[line]);
                flag = keyArray[line];
                item.setKey(flag);
                items.add(item);
            }
        }

        LogUtils.debug("MoreFuncActivity", "funcListItemData=" + Arrays.toString(items.toArray()));
        return items;
    }

    /**
     * Replaces the grid: a new adapter wraps functionItems, the container's old children are
     * removed, margins are chosen for the window state, and a fresh grid layout is inflated into
     * contentLayout. The per-row height from calculateItemSize reaches the adapter before the grid
     * is attached.
     */
    public final void initFunctionListView() {
        this.functionAdapter = new MoreFuncListAdapter(this, this.functionItems);
        if (CalculatorUtils.isCompactLayout(this)) {
            this.functionAdapter.setForceOrientation(this.getState());
        }
        this.contentLayout.removeAllViews();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.contentLayout.getLayoutParams();
        int screenNumber = LayoutUtils.getScreenClass(this);
        LogUtils.debug("MoreFuncActivity", "initFunctionListView screenMode = " + screenNumber);
        boolean zoomWindow = PrefsCache.isFlashCardZoom(this);
        int zoomType = PrefsCache.getZoomType(this);
        this.functionAdapter.setUnfoldHeight(this.calculateItemSize(this, screenNumber, zoomWindow, zoomType));
        // 1 when the window mode type is 8, otherwise 0; the margin branches below test it for 0.
        byte windowMode = (byte) (CalculatorUtils.getWindowModeType(this) == 8 ? 1 : 0);
        boolean foldState = CalculatorUtils.isLandscapeLayout(this);
        boolean multiWindowMode = this.isInMultiWindowMode();
        boolean tabletDevice = CalculatorUtils.isTabletDevice(this);
        // The first matching branch sets both start and end margins. A zoom window with zoom type
        // 1 gets the max zoom padding and type 2 the min; any other zoom type except 3 keeps the
        // margins already in the layout params. Zoom type 3 falls through to the normal branches.
        if (zoomWindow && zoomType != 3) {
            if (zoomType != 1) {
                if (zoomType == 2) {
                    layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_padding_start_min));
                    layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_padding_start_min));
                }
            } else {
                layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_padding_start_max));
                layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_padding_start_max));
            }
        } else if (!multiWindowMode && !foldState && screenNumber == 2) {
            layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_erhai_land_margin_start));
            layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_erhai_land_margin_start));
        } else if (foldState && tabletDevice && !zoomWindow) {
            layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_erhai_port_margin_start));
            layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_erhai_port_margin_start));
        } else if (windowMode == 0 && screenNumber == 2) {
            layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_oslo_land_margin_start));
            layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_oslo_land_margin_start));
        } else if (windowMode == 0 && screenNumber == 1) {
            layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_fold_start_end_margin));
            layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_fold_start_end_margin));
        } else {
            layoutParams.setMarginStart(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_start_end_margin));
            layoutParams.setMarginEnd(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_start_end_margin));
        }
        this.contentLayout.setLayoutParams((ViewGroup.LayoutParams) layoutParams);

        Object object = this.getSystemService("layout_inflater");
        LayoutInflater layoutInflater = (LayoutInflater) object;
        View view = layoutInflater.inflate(com.coloros.calculator.R.layout.choose_function_common_gv, (ViewGroup) this.contentLayout, false);
        this.contentLayout.addView(view);
        this.functionGridView = (GridView) view.findViewById(com.coloros.calculator.R.id.choose_function_common_grid_view);
        // Spacing follows the zoom types: type 1 uses the max spacing and four columns, matching
        // the four columns calculateItemSize assumes for it; type 2 uses the min spacing; any
        // other zoom type, 3 included, uses 8 dp; no zoom window uses the standard grid spacing.
        if (zoomWindow) {
            if (zoomType != 1) {
                if (zoomType != 2) {
                    this.functionGridView.setHorizontalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.dimens_8dp));
                    this.functionGridView.setVerticalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.dimens_8dp));
                } else {
                    this.functionGridView.setHorizontalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_horizontal_spacing_min));
                    this.functionGridView.setVerticalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_horizontal_spacing_min));
                }
            } else {
                this.functionGridView.setHorizontalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_vertical_spacing_max));
                this.functionGridView.setVerticalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.land_zoom_vertical_spacing_max));
                this.functionGridView.setNumColumns(4);
            }
        } else {
            this.functionGridView.setHorizontalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_grid_view_space_vertical));
            this.functionGridView.setVerticalSpacing(this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_grid_view_space_vertical));
        }

        // With clipping to padding off, items may draw into the grid's padding area.
        this.functionGridView.setClipToPadding(false);
        this.functionGridView.setAdapter(this.functionAdapter);
    }

    /**
     * True only when the default locale's language is in mortgageLocales, the empty-region state
     * is off, MortgageConvertActivity reports the window size as usable, and no zoom window of
     * type 1 or 2 is shown. It reads activityContext, so it needs onCreate to have set that field.
     */
    public final boolean isMortgageSupported() {
        String language = Locale.getDefault().getLanguage();
        boolean flag = PrefsCache.isFlashCardZoom(this.activityContext);

        if (flag) {
            int zoomType = PrefsCache.getZoomType(this.activityContext);
            if ((zoomType == 1 || zoomType == 2)) {
                return false;
            }
        }

        return mortgageLocales.contains(language) && !FeatureFlags.getEmptyRegionState() && MortgageConvertActivity.Companion.isWindowSizeAvailable(this);
    }

    /**
     * Example: "mortgage" is hidden while isMortgageSupported is false; any other flag, or
     * "mortgage" while supported, is kept.
     */
    public final boolean shouldHideFlag(String flag) {
        return flag.equals("mortgage") && !isMortgageSupported();
    }

    /**
     * Returns the pixel height given to the adapter as the unfold height: the usable height,
     * capped by a per-screen-class limit, minus the gaps between rows, divided by the row count.
     * Three columns are assumed, or four for a zoom window of type 1, matching the grid from
     * initFunctionListView.
     */
    public int calculateItemSize(Context context, int screenMode, boolean isZoomWindow, int zoomType) {
        int columnCount = 3;
        if (isZoomWindow && zoomType == 1) columnCount = 4;


        int rowCount = this.computeRowCount(columnCount);
        boolean inMultiWindowAtTop = false;

        int[] screenSize = LayoutUtils.resolveScreenSize(context, false);

        int screenHeight = screenSize[1];
        int screenWidth = screenSize[0];

        int toolbarHeight = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(this);
        int remainingHeight = screenHeight - (this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_margin_top) + toolbarHeight);
        int belowLayoutHeight = remainingHeight - this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.layout_padding_bottom);
        int rowSpacing = this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_grid_view_space_vertical);
        boolean landscapeLayout = CalculatorUtils.isLandscapeLayout(this);
        boolean inMultiWindowMode = this.isInMultiWindowMode();

        if (landscapeLayout && CalculatorUtils.isInMultiWindowAtTop(this)) {
            inMultiWindowAtTop = true;
        }

        // Zoom windows other than type 3 skip the limits. Example: screen height 1000 px, toolbar
        // plus status bar 200 px and 10 dp as 30 px leave 770 px; with 4 rows and 20 px spacing
        // the result is (770 - 3 * 20) / 4 = 177 px.
        if (isZoomWindow && zoomType != 3) {
            remainingHeight = screenHeight - toolbarHeight - this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.dimens_10dp);
            return (remainingHeight - (rowCount - 1) * rowSpacing) / rowCount;
        } else {
            // The navigation bar is subtracted unless the layout is landscape, in multi-window and
            // not the top window.
            if (inMultiWindowAtTop || !landscapeLayout || !inMultiWindowMode) {
                belowLayoutHeight -= CalculatorUtils.getNavigationBarHeight(this);
            }

            int heightLimit;
            int tabletMinWidth;
            if (screenMode == 1) {
                heightLimit = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_medium_screen_height_limit);
                if (CalculatorUtils.isLargeScreenWidth(this)) {
                    belowLayoutHeight -= this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.dimens_24dp);
                }
            } else if (screenMode == 2) {
                // Full-window landscape on screen class 2 returns a width-based size instead.
                // Example: width 2000 px, margins of 100 px each side and 20 px spacing over 3
                // columns give (2000 - 200 - 40) / 3 = 586 by integer division, then 586 * 0.8 =
                // 468.8, cast to 468.
                if (landscapeLayout && !inMultiWindowMode) {
                    int horizontalPadding = this.getResources().getDimensionPixelOffset(com.coloros.calculator.R.dimen.more_function_erhai_port_margin_start);
                    int itemWidth = (int) ((screenWidth - horizontalPadding - horizontalPadding - (columnCount - 1) * rowSpacing) / columnCount * 0.8F);
                    return itemWidth;
                }

                heightLimit = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_max_screen_height_limit);
            } else {
                // The variable first holds the window mode type. Type 5, or type 0 without a zoom
                // window, recomputes the height from remainingHeight, dropping the earlier
                // padding_bottom and navigation bar deductions, and subtracts the navigation bar
                // and its bottom padding instead. A zoom window here can only be zoom type 3 and
                // subtracts the zoom bottom bar height; type 8 adds the navigation bar back.
                tabletMinWidth = CalculatorUtils.getWindowModeType(this);
                if (tabletMinWidth != 5 && (tabletMinWidth != 0 || isZoomWindow)) {
                    if (!isZoomWindow) {
                        if (tabletMinWidth == 8) {
                            belowLayoutHeight += CalculatorUtils.getNavigationBarHeight(this);
                        }

                        heightLimit = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_other_screen_height_limit);
                    } else {
                        heightLimit = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_multi_zoom_height_limit);
                        tabletMinWidth = CalculatorUtils.getZoomBottomBarHeight(context);
                        belowLayoutHeight = remainingHeight - tabletMinWidth;
                    }
                } else {
                    heightLimit = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.more_function_multi_fold_screen_height_limit);
                    belowLayoutHeight = remainingHeight - CalculatorUtils.getNavigationBarHeight(this);
                    tabletMinWidth = this.getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.navigation_bar_padding_bottom);
                    belowLayoutHeight -= tabletMinWidth;
                }
            }
            // The smaller of belowLayoutHeight and heightLimit is used. Example: 1500 px
            // available, a 1200 px limit, 4 rows and 20 px spacing give (1200 - 60) / 4 = 285 px.
            return belowLayoutHeight < heightLimit ?
                    (belowLayoutHeight - (rowCount - 1) * rowSpacing) / rowCount : (heightLimit - (rowCount - 1) * rowSpacing) / rowCount;
        }
    }

    /**
     * Collects the resource id of each array entry, skipping entries without one (reported as -1),
     * so the list can be shorter than the array.
     */
    public final List getResourceIds(TypedArray array) {
        List resourceIds = (List) (new ArrayList());

        for (int i = 0; i < array.length(); ++i) {
            int resId = array.getResourceId(i, -1);
            if (resId != -1) {
                resourceIds.add(resId);
            }
        }

        return resourceIds;
    }

    /**
     * Does nothing unless pendingRefresh is set. The rebuild is posted to the handler so it runs
     * after the current callback returns; it clears contentLayout and reruns initView, which
     * clears the flag. Several calls before it runs each post their own rebuild.
     */
    public void refreshFunctionList() {
        if (this.pendingRefresh) {
            CalculatorUtils.applyDefaultDensity(this);
            this.handler.post((Runnable) (new Runnable() {
                @Override
                public void run() {
                    getContentLayout(MoreFuncActivity.this).removeAllViews();
                    runInitView(MoreFuncActivity.this);
                }
            }));
        }
    }

    /**
     * Example: 10 items in 3 columns give ceil(10 / 3) = 4 rows; an empty list gives 0, which is
     * replaced by 4 and keeps the divisions in calculateItemSize off zero.
     */
    public final int computeRowCount(int columnCount) {
        int rowCount = (int) Math.ceil((double) this.functionItems.size() / (double) columnCount);
        return rowCount == 0 ? 4 : rowCount;
    }

    /**
     * Any configuration change first closes the seek bar. In multi-window the grid is always
     * rebuilt; otherwise only when the dp size or density differs from the last rebuild or
     * isPocketFullScreen is true. The dp sizes are refreshed by the posted initView, while
     * lastDensityDpi is updated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.resetToolbarState();

        if (this.isInMultiWindowMode()) {
            this.pendingRefresh = true;
            refreshFunctionList();
        } else {
            if (newConfig.screenHeightDp != this.lastScreenHeightDp || newConfig.screenWidthDp != this.lastScreenWidthDp || CalculatorUtils.isPocketFullScreen(this.activityContext) || newConfig.densityDpi != this.lastDensityDpi) {
                LogUtils.debug("MoreFuncActivity", " onConfigurationChanged() ");
                this.pendingRefresh = true;
                refreshFunctionList();
                this.lastDensityDpi = newConfig.densityDpi;
            } else {
                LogUtils.debug("MoreFuncActivity", "onConfigurationChanged currentWindowMetrics , " + newConfig);
            }
        }
    }

    /**
     * activityContext, contentLayout and resources must be set before initView, which reads them
     * through buildFunctionList, isMortgageSupported and initFunctionListView. savedWindowMode
     * starts at normal for onRestart to compare against.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        if (this.zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(this.zoomWindowObserver);
        }
        this.setContentView(com.coloros.calculator.R.layout.more_function_activity);
        this.contentLayout = (LinearLayout) this.findViewById(com.coloros.calculator.R.id.rate_content);
        this.resources = this.getResources();
        this.savedWindowMode = 0;
        this.initView();
    }

    /**
     * When the system alpha adjustment state is on, no menu is shown and the seek bar stays
     * hidden; otherwise the transparency item is looked up before initToolbar, which needs it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug("MoreFuncActivity", "onCreateOptionsMenu()");
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            this.seekBarLayout.setVisibility(View.GONE);
            return false;
        } else {
            this.getMenuInflater().inflate(com.coloros.calculator.R.menu.zoom_setting_menu, menu);
            this.transparencyMenuItem = menu.findItem(com.coloros.calculator.R.id.item_zoom_transparency);
            this.initToolbar();
            return true;
        }
    }

    /**
     * Drops any rebuild still queued on the handler and the pending seek-bar hide, then
     * unregisters the zoom observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        if (this.seekBarLayout != null) {
            this.seekBarLayout.removeCallbacks(this.hideSeekBarRunnable);
        }

        this.unregisterZoomObserver();
    }

    /**
     * Always marks a rebuild as pending but runs it only when entering multi-window or when
     * isPocketStudioTablet is true; otherwise the flag stays set, so the next refreshFunctionList
     * call, for example from the zoom observer, performs it.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        this.pendingRefresh = true;
        boolean pocketStudioTablet = CalculatorUtils.isPocketStudioTablet(this.activityContext);
        if (isInMultiWindowMode || pocketStudioTablet) {
            this.refreshFunctionList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The seek bar progress is reloaded from the stored size. The grid is rebuilt only when the
     * window state differs from savedWindowMode: saved normal and now multi-window or folded as
     * reported by isFoldedWithOrientation, saved multi-window and now not, or saved folded and now
     * not folded.
     */
    @Override
    public void onRestart() {
        if (this.seekBar != null) {
            this.seekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        }

        super.onRestart();
        boolean refreshFromNormal;
        if (savedWindowMode == 0) {
            if (!this.isInMultiWindowMode()) {
                refreshFromNormal = CalculatorUtils.isFoldedWithOrientation(this.activityContext, PrefsCache.isFoldedLandscape(activityContext));
            } else {
                refreshFromNormal = true;
            }
        } else {
            refreshFromNormal = false;
        }

        boolean refreshFromMultiWindow;
        if (this.savedWindowMode == 1 && !this.isInMultiWindowMode()) {
            refreshFromMultiWindow = true;
        } else {
            refreshFromMultiWindow = false;
        }

        boolean refreshFromFolded;
        if (this.savedWindowMode == 2) {
            refreshFromFolded = CalculatorUtils.isFoldedWithOrientation(this.activityContext, PrefsCache.isFoldedLandscape(activityContext));
            refreshFromFolded = !refreshFromFolded;
        } else {
            refreshFromFolded = false;
        }

        if (refreshFromNormal || refreshFromMultiWindow || refreshFromFolded) {
            this.pendingRefresh = true;
            LogUtils.debug("MoreFuncActivity", "onRestart");
            this.refreshFunctionList();
        }

    }

    /**
     * registerLayoutListener runs on the first two resumes only.
     */
    @Override
    public void onResume() {
        super.onResume();
        int count = this.resumeCount;
        byte callibieLimit = 2;
        if (count < callibieLimit) {
            ++this.resumeCount;
            this.registerLayoutListener();
        }

    }

    /**
     * Records the window mode only in the field, not in outState, so it serves onRestart of this
     * same instance; a recreated activity starts again at 0 in onCreate. Multi-window takes
     * precedence over folded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savedWindowMode = 0;
        if (this.isInMultiWindowMode()) {
            this.savedWindowMode = 1;
        } else if (CalculatorUtils.isFoldedWithOrientation(this, PrefsCache.isFoldedLandscape(activityContext))) {
            this.savedWindowMode = 2;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTopResumedActivityChanged(boolean topResumed) {
        super.onTopResumedActivityChanged(topResumed);
    }

    /**
     * Receives zoom-window events from the zoom-window manager. The activity is held weakly so the
     * registered observer does not keep it reachable; onZoomWindowShow returns early once it is
     * collected, and the other callbacks only log.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference activityRef;

        public void onInputMethodChanged(boolean shown) {
            LogUtils.debug("MoreFuncActivity", " onInputMethodChanged");
        }

        public void onZoomWindowDied(String packageName) {
            LogUtils.debug("MoreFuncActivity", " onZoomWindowDied");
        }

        public void onZoomWindowHide(OplusZoomWindowInfo info) {
            LogUtils.debug("MoreFuncActivity", " onZoomWindowHide");
        }

        public void onZoomWindowShow(OplusZoomWindowInfo info) {
            LogUtils.debug("MoreFuncActivity", " onZoomWindowShow ");
            MoreFuncActivity context = (MoreFuncActivity) this.activityRef.get();
            if (context == null) {
                return;
            }

            // When the shown zoom window belongs to this package, a rebuild is forced; for any
            // other window, or null info, refreshFunctionList runs only a rebuild that was already
            // pending.
            if (info != null) {
                String packageName = context.getPackageName();
                if (packageName.equals(info.zoomPkg)) {
                    setPendingRefresh(context, true);
                    context.refreshFunctionList();
                    return;
                }
            }

            context.refreshFunctionList();
        }

        public ZoomWindowObserver(MoreFuncActivity context) {
            super();
            this.activityRef = new WeakReference(context);
        }
    }

    /**
     * Posts the rebuilds from refreshFunctionList; onDestroy removes any still queued. It holds
     * the activity through a weak reference.
     */
    public class ActivityHandler extends Handler {
        public WeakReference activityRef;

        public ActivityHandler(MoreFuncActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }
}
