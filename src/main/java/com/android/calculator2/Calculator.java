/*
 * Runs the main calculator screen. It hosts one CalculatorFragment, owns the toolbar and its menu,
 * and moves the calculator between full screen, a system zoom window and a floating window.
 * Toolbar clicks pass through mToolbarMenuListener either to the fragment (history, simple or
 * science keypad) or to other activities. The flags mIsOpenHistory, mIsOpenScienceCalculator and
 * the requested menu visibility decide which menu group, navigation icon and back callback are
 * shown. State that must outlive a finish and relaunch sits in the static sSavedState bundle:
 * onStop fills it from the fragment, onCreate replaces it unless sIsShouldSaveStateWhenRecreate is
 * set, and onDestroy clears it under the same rule.
 */
package com.android.calculator2;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.calculator2.activity.BaseActivity;
import com.android.calculator2.activity.MoreFuncActivity;
import com.android.calculator2.activity.SettingActivity;
import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import app.dataload.DataLoadEngine;
import calculator.widget.DialogFactory;
import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;
import app.calculator.display.CalculatorFragment;
import menu.ToolbarMenuListener;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import sau.SauUpdateManager;
import app.tracker.PageTracker;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.CompatUtils;
import app.calculator.util.DispatchChecker;
import app.calculator.util.DisplayCutoutHelper;
import app.calculator.util.FeatureFlags;
import app.calculator.util.HandlerThreadManager;
import app.calculator.util.KeyDispatchUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.NetworkUtils;
import app.calculator.util.PreferenceUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.StatisticsUtils2;
import app.calculator.util.ZoomTransparencySettings;
import app.calculator.util.ZoomWindowSupport;

/**
 * Implements KeyEventFallback so KeyDispatchUtils can hand back key events it does not map to a
 * calculator button; see handleKeyEvent.
 */
public class Calculator extends BaseActivity implements KeyDispatchUtils.KeyEventFallback {
    /**
     * Static, so it outlives one activity instance. It holds either the last saved instance state
     * or the fragment state that saveFragmentState writes in onStop.
     */
    public static Bundle sSavedState;
    public static boolean sIsZoomRestarting;
    /**
     * Set by the home-key receiver just before it finishes the activity. While it is true,
     * onCreate keeps the existing sSavedState instead of overwriting it, and onDestroy does not
     * clear it. onCreate resets it to false right after that check, so the old bundle is kept for
     * one relaunch only.
     */
    public static boolean sIsShouldSaveStateWhenRecreate;
    public CalculatorFragment mCalculatorFragment;
    public COUISeekBar mSeekBar;
    public LinearLayout mSeekBarContainer;
    public RelativeLayout mFrame;
    public COUIToolbar mToolbar;
    public MenuItem mZoomTransparencyItem;
    public MenuItem mZoomTransparencyHistoryItem;
    public MenuItem mHistoryToggleItem;
    public MenuItem mSettingItem;
    public MenuItem mSimpleMenuItem;
    public MenuItem mScienceMenuItem;
    public FrameLayout mTabView;
    public Context mContext;
    public OrientationEventListener mOrientationListener;
    /**
     * Set by the simple and science menu actions and restored in onCreate. On tablets,
     * onConfigurationChanged uses it to pick which switch item to show.
     */
    public boolean mIsOpenScienceCalculator = false;
    /**
     * Stays -1 until something assigns it. It is written into the saved state on tablets only.
     */
    public int mScreenOrientation = -1;
    public boolean mIsForceOrientation = false;
    public AppBarLayout mAppBarLayout;
    public SauUpdateManager mSauUpdate;
    /**
     * Makes updateHistoryActionItems choose SHOW_AS_ACTION_ALWAYS and visible, or NEVER and
     * hidden, for the history and settings items. Set by updateToolbarLayout and
     * onCreateOptionsMenu.
     */
    public boolean mShowToolbarActions = false;
    /**
     * Layout the fragment inflated last: landscape keeps the history beside the keypad, and land
     * zoom is the small landscape zoom window.
     */
    public boolean mLandscapeLayout = false;
    public boolean landZoomMode = false;
    public DispatchChecker mGuideHelper;

    /**
     * Posted 2000 ms after a transparency menu item opens the seek bar, and removed when the user
     * starts dragging, so the bar does not disappear mid-drag. The visibility check makes a late
     * or repeated run do nothing.
     */
    public Runnable mHideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSeekBarContainer != null && mSeekBarContainer.getVisibility() != View.GONE) {
                mSeekBarContainer.setVisibility(View.GONE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    public ToolbarMenuListener mToolbarMenuListener = new ToolbarMenuListener() {
        @Override
        public void onSingleClick(MenuItem item) {
            // The simple and science cases record the new mode only when a fragment exists to
            // switch. Otherwise the flag would disagree with the keypad on screen.
            switch (item.getItemId()) {
                case R.id.item_history_toggle:
                    if (mCalculatorFragment != null) {
                        // With zero records a hint toast is shown and the return skips the toggle,
                        // so the history panel is never opened empty.
                        if (mCalculatorFragment.getHistoryCount() == 0L) {
                            CalculatorUtils.makeStyledToast(mContext, getResources().getString(R.string.history_records_no_hint)).show();
                            return;
                        }
                        updateHistoryState();
                    }
                    break;
                case R.id.item_history_delete:
                    showClearHistoryDialog();
                    break;
                case R.id.item_simple_calculator:
                    if (mCalculatorFragment != null) {
                        mCalculatorFragment.closeScienceCalculator();
                        mIsOpenScienceCalculator = false;
                    }
                    break;
                case R.id.item_science_calculator:
                    if (mCalculatorFragment != null) {
                        mCalculatorFragment.openScienceCalculator();
                        mIsOpenScienceCalculator = true;
                    }
                    break;
                case R.id.item_open_conversion:
                    openMoreFunctions();
                    break;
                case R.id.item_setting:
                    openSettings();
                    break;
                // The home slot shows the back arrow while history is open (showHistoryToolbar)
                // and the float-window icon otherwise (updateFloatWindowAction). The same id
                // therefore either closes history or starts the zoom or floating window.
                case android.R.id.home:
                    if (isHistoryOpen()) {
                        updateHistoryState();
                    } else {
                        startZoomWindow();
                    }
                    break;
                default:
                    Log.i("Calculator", "onSingleClick Unexpected value: " + item.getItemId());
                    break;
            }
        }
    };

    /**
     * 0 means nothing is pending. The value 1 arrives in the launching intent's "dispatch_param"
     * extra and asks for the floating window once the first-run tips end. The value 2 means float
     * permission was requested, and onResume shows the window once it is granted. Every path that
     * shows the window resets it to 0, and so does the home key.
     */
    public int mDispatchMode = 0;
    /**
     * Written in onSaveInstanceState and compared in onRestart. It is 0 by default and on tablets,
     * 1 in multi-window, 2 when folded-with-orientation but not folded landscape, and 3 when
     * folded landscape.
     */
    public int mZoomChangeState = 0;
    /**
     * These hold the requested visibility of the two mode-switch items even when the layout hides
     * them, so the request survives onSaveInstanceState. The starting values false and true match
     * the defaults used when onCreate reads them back.
     */
    public boolean mIsSimpleMenuVisible = false;
    public boolean mIsScienceMenuVisible = true;
    public boolean mIsOpenHistory = false;
    public boolean mIsContinueScience = false;
    /**
     * Set by startZoomWindow when the task was finished instead of being toggled into a flexible
     * window. onStop then calls startSystemZoom, which clears it again.
     */
    public boolean mIsStartSystemZoom = false;
    /**
     * Keeps the clear-history dialog so that dismissAlertDialog and onDestroy can reach it after
     * it is shown.
     */
    public AlertDialog mAlertDialog = null;
    /**
     * Matches the system close-system-dialogs broadcast. The receiver below acts only when the
     * broadcast's "reason" extra is "homekey".
     */
    public IntentFilter mHomeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    /**
     * On the home key, the guide is disposed and any pending dispatch is dropped. If this activity
     * is on top, the display rotation is 90 or 270, it is not in multi-window and it is not a
     * folded large screen, the state is marked to be kept and the activity finishes. The bundle
     * that saveFragmentState writes in onStop is then what the next onCreate starts from.
     */
    public BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            LogUtils.debug("Calculator", "mHomeReceiver.onReceive, finish activity if necessary, reason = " + reason);
            if (reason != null && reason.equals("homekey")) {
                if (mGuideHelper != null) {
                    mGuideHelper.dispose();
                }
                mDispatchMode = 0;
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (CalculatorUtils.isActivityTop(Calculator.class, mContext)) {
                    boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
                    if (!PrefsCache.isLargeScreenFolded(mContext) && !isInMultiWindowMode() && isLandscape) {
                        LogUtils.debug("Calculator", "Activity will be finished for Calculator tab.");
                        setShouldSaveState(true);
                        Calculator.this.finish();
                    }
                }
            }
        }
    };

    /**
     * Registered at priority 0 by updateHistoryState when history opens, and removed when it
     * closes. In the fragment's landscape mode history sits beside the keypad, so back does not
     * toggle it there.
     */
    public OnBackInvokedCallback mBackInvokedCallback = new OnBackInvokedCallback() {
        @Override
        public void onBackInvoked() {
            if (mCalculatorFragment != null && !mCalculatorFragment.isLandscapeMode()) {
                updateHistoryState();
            }
        }
    };

    /**
     * The static state is read and written only through these accessors. Every instance shares it,
     * whatever the activity lifecycle.
     */
    public static void setSavedState(Bundle savedState) {
        sSavedState = savedState;
    }

    public static Bundle getSavedState() {
        return sSavedState;
    }

    public static void setShouldSaveState(boolean shouldSaveState) {
        sIsShouldSaveStateWhenRecreate = shouldSaveState;
    }

    public static void setIsZoomRestarting(boolean isZoomRestarting) {
        sIsZoomRestarting = isZoomRestarting;
    }

    public static boolean isZoomRestarting() {
        return sIsZoomRestarting;
    }

    public void setIsContinueScience(boolean isContinueScience) {
        mIsContinueScience = isContinueScience;
    }

    /**
     * On a folded large screen with any aspect-ratio type other than 3, the item is hidden and the
     * flag is left unchanged. Otherwise the item shows only when requested and the screen is
     * neither folded/compact nor a compact layout, while the flag stores the request alone.
     * Example: isVisible true on a compact layout gives a hidden item but mIsScienceMenuVisible
     * true, so a later save still restores the request.
     */
    public void setScienceMenuVisible(boolean isVisible) {
        if (mScienceMenuItem != null) {
            boolean isCompactLayout = LayoutUtils.isCompactLayout(mContext);
            LogUtils.debug("Calculator", "setSwitchScienceCalculatorVisible visible = " + isVisible + "   " + isCompactLayout);
            boolean isFoldable = PrefsCache.isLargeScreenFolded(mContext);
            if (isFoldable && PrefsCache.getAspectRatioType(mContext) != 3) {
                mScienceMenuItem.setVisible(false);
            } else {
                mScienceMenuItem.setVisible(isVisible && !PrefsCache.isFoldedOrCompact(mContext) && !isCompactLayout);
                mIsScienceMenuVisible = isVisible;
            }
        }
    }

    /**
     * Uses the same folded and compact rules as setScienceMenuVisible, with mIsSimpleMenuVisible
     * storing the request.
     */
    public void setSimpleMenuVisible(boolean isVisible) {
        if (mSimpleMenuItem != null) {
            LogUtils.debug("Calculator", "setSwitchSimpleCalculatorVisible isVisible=" + isVisible);
            boolean isCompactLayout = LayoutUtils.isCompactLayout(mContext);
            boolean isFoldable = PrefsCache.isLargeScreenFolded(mContext);
            if (isFoldable && PrefsCache.getAspectRatioType(mContext) != 3) {
                mSimpleMenuItem.setVisible(false);
            } else {
                mSimpleMenuItem.setVisible(isVisible && !PrefsCache.isFoldedOrCompact(mContext) && !isCompactLayout);
                mIsSimpleMenuVisible = isVisible;
            }
        }
    }

    /**
     * Requires both mHistoryToggleItem and mSettingItem to exist. setMainMenuGroupVisible only
     * calls this after checking mHistoryToggleItem, and onCreateOptionsMenu assigns both items
     * together.
     */
    public final void updateHistoryActionItems() {
        if (mShowToolbarActions) {
            mHistoryToggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSettingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mHistoryToggleItem.setVisible(true);
            mSettingItem.setVisible(true);
        } else {
            mHistoryToggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mSettingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mHistoryToggleItem.setVisible(false);
            mSettingItem.setVisible(false);
        }
    }

    public final void updateNavigationState() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean isOpenHistory = isHistoryOpen();
            // mIntentComeFrom is reset or refreshed in onRestart. A launch marked "mFromScreen",
            // or children mode, hides the home icon unless history is open, where it serves as the
            // back arrow.
            boolean isFromScreen = "mFromScreen".equals(mIntentComeFrom);
            boolean isChildrenMode = FeatureFlags.isChildrenMode();
            if ((isFromScreen || isChildrenMode) && !isOpenHistory) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            boolean isNetworkOff = PrefsCache.isPadNineToOneSplit(mContext);
            // The zoom-support query gets the package name twice, the effective uid divided by
            // 100000 as its user argument, and an empty bundle.
            if (OplusZoomWindowManager.getInstance().isSupportZoomMode(mContext.getPackageName(), Os.geteuid() / 100000, mContext.getPackageName(), new Bundle())) {
                boolean isZoomWindowMode = CalculatorUtils.isFoldedWithOrientation(mContext, CalculatorUtils.isFoldedLandscape(mContext));
                // While history is open, both branches that test it return early and leave the
                // back arrow from showHistoryToolbar in place. Otherwise the float-window icon is
                // set and the transparency items are hidden. Example: folded in zoom-window mode,
                // not multi-window, history closed, so home is disabled by the else branch.
                if ((!isZoomWindowMode && !isNetworkOff) || isInMultiWindowMode() || isOpenHistory) {
                    if (mIsOpenHistory) {
                        return;
                    }
                    updateFloatWindowAction(actionBar, isFromScreen || isChildrenMode);
                    hideZoomMenuItems();
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
            } else {
                if (mIsOpenHistory) {
                    return;
                }
                updateFloatWindowAction(actionBar, isFromScreen || isChildrenMode);
                hideZoomMenuItems();
            }
        }
    }

    /**
     * Builds the clear-history dialog anchored to the delete item's view and stores it in
     * mAlertDialog. Button clicks go to onHistoryClearDialogClick, and the default density is
     * applied before the dialog is created.
     */
    public final void showClearHistoryDialog() {
        if (!isFinishing()) {
            AlertDialog historyClearDialog;
            CalculatorUtils.applyDefaultDensity(this);
            mAlertDialog = historyClearDialog = DialogFactory.DialogHelper.create(this, findViewById(R.id.item_history_delete), (dialog, which) -> onHistoryClearDialogClick(dialog, which));
            // Recolours the -2 button with the theme's primary colour attribute.
            historyClearDialog.getButton(-2).setTextColor(COUIContextUtil.getAttrColor(mContext, com.garberex.appcompat.R.attr.couiColorPrimary));
        }
    }

    public void setLandscapeLayout(boolean landscapeLayout) {
        mLandscapeLayout = landscapeLayout;
    }

    /**
     * The null check covers calls made before initViews has found the tab view.
     */
    public void setTabViewVisibility(int visibility) {
        if (mTabView != null) {
            mTabView.setVisibility(visibility);
        }
    }

    /**
     * Records the click for statistics before opening the more-functions screen.
     */
    public final void openMoreFunctions() {
        StatisticsUtils2.reportMoreFunctionClick(mContext, 1);
        startActivity(new Intent(this, MoreFuncActivity.class));
    }

    public final void openSettings() {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        try {
            if (CalculatorUtils.isFlexFlexibleWindowSupported()) {
                ActivityOptions options = ActivityOptions.makeBasic();
                Bundle bundle = new Bundle();
                bundle.putBoolean("androidx.activity.StartFlexibleActivity", true);
                bundle.putBoolean("androidx.activity.FlexibleDescendant", false);
                // The flexible window is placed at position 2 in left-to-right layouts and at 1 in
                // right-to-left layouts.
                bundle.putInt("androidx.activity.FlexiblePosition", !CalculatorUtils.isRtl() ? 2 : 1);
                startActivity(settingIntent, FlexibleWindowManager.getInstance().setExtraBundle(options, bundle));
            } else {
                startActivity(settingIntent);
            }
        } catch (Exception e) {
            LogUtils.error("Calculator", " start SettingActivity exception " + e.getMessage());
            startActivity(settingIntent);
        } catch (Throwable t) {
            LogUtils.error("Calculator", "  start SettingActivity Throwable " + t.getMessage());
            startActivity(settingIntent);
        }
    }

    /**
     * Called from onStop after startZoomWindow has finished the task. The flag is cleared first,
     * so one request relaunches only once. The activity relaunches itself with windowing mode 100
     * in the start options and flag 536870912 on the intent.
     */
    public final void startSystemZoom() {
        LogUtils.debug("Calculator", "startSystemZoom");
        mIsStartSystemZoom = false;
        StatisticsUtils2.reportSwitchFloatWindow(mContext, 1);
        Intent intent = new Intent();
        intent.setClass(mContext, Calculator.class);
        Bundle options = new Bundle();
        options.putInt("android.activity.windowingMode", 100);
        intent.addFlags(536870912);
        startActivity(intent, options);
    }

    public final void startZoomWindow() {
        Display display = getDisplay();
        // A display with this name gets a toast and no zoom or floating window.
        if (display != null && "Mirage_car_display".equals(display.getName())) {
            CalculatorUtils.makeStyledToast(this, getString(R.string.car_not_show_zoom)).show();
            return;
        }
        if (ZoomWindowSupport.isZoomSupported()) {
            LogUtils.debug("Calculator", "onStartZoom isSupportZoomWindowMode is true");
            boolean isFolding = CalculatorUtils.isFoldedWithOrientation(mContext, PrefsCache.isFoldedLandscape(mContext));
            // When folded-with-orientation and not in multi-window, nothing happens in the
            // zoom-supported branch.
            if (!isFolding || isInMultiWindowMode()) {
                if (CalculatorUtils.toggleFlexibleWindow2(this)) {
                    mIsStartSystemZoom = false;
                } else {
                    // If toggleFlexibleWindow2 returns false, the task is removed with no
                    // transition. The relaunch into zoom mode is deferred to onStop through
                    // mIsStartSystemZoom.
                    finishAndRemoveTask();
                    overridePendingTransition(0, 0);
                    mIsStartSystemZoom = true;
                }
            }
        } else {
            LogUtils.debug("Calculator", "onStartZoom  isSupportZoomWindowMode is false, startFloatWindowServer");
            // The expression is saved before the permission check, so it is stored even when
            // permission is not yet granted. Only a true ensurePermission result shows the
            // floating window.
            mCalculatorFragment.saveExpression("onClick item_show_float_window saveExpr");
            if (FloatPermissionManager.getInstance().ensurePermission(mContext)) {
                StatisticsUtils2.reportSwitchFloatWindow(mContext, 1);
                FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key downs go to the fragment's buttons through KeyDispatchUtils with this activity as
        // fallback, and key ups are decided by shouldHandleKey. Both return their own result.
        // Without a fragment, or for other actions, the event falls through to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCalculatorFragment != null) {
                return KeyDispatchUtils.dispatchKeyToButtonWithOps(1, event, this, mCalculatorFragment, this);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mCalculatorFragment != null) {
                return KeyDispatchUtils.shouldHandleKey(event, this);
            }
        } else {
            LogUtils.debug("Calculator", "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores privacy state (0, false), builds the update manager and the tips helper. When init
     * returns true, the frame is shown and the update check runs at once. Otherwise the frame
     * stays invisible from initViews until onEnterTips or onResume shows it.
     */
    public final void initNewUserGuide(Bundle savedInstanceState) {
        if (isFinishing()) {
            return;
        }
        CalculatorUtils.savePrivacyPolicyState(mContext, 0, false);
        mSauUpdate = new SauUpdateManager.SauUpdateManagerBuilder(this, R.style.COUIAlertDialog_Center).build();
        mGuideHelper = new DispatchChecker(this, new DispatchChecker.FirstEnterTipsCallback() {
            @Override
            public void onEnterTips() {
                mFrame.setVisibility(View.VISIBLE);
                PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.FALSE);
                if (mDispatchMode == 1) {
                    // Below SDK 34 with permission already held, the tips are hidden, the window
                    // opens directly and the mode returns to 0. Otherwise permission is requested
                    // and the mode becomes 2 so onResume can open the window later.
                    if (!CalculatorUtils.isSdk34OrAbove() && FloatPermissionManager.getInstance().hasPermission(Calculator.this)) {
                        if (mGuideHelper != null) {
                            mGuideHelper.setTipsVisible(false);
                        }
                        FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
                        mDispatchMode = 0;
                    } else {
                        FloatPermissionManager.getInstance().ensurePermission(Calculator.this);
                        mDispatchMode = 2;
                    }
                }
                if (!FeatureFlags.getEmptyRegionState() && NetworkUtils.isNetworkAvailable(mContext)) {
                    HandlerThreadManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DataLoadEngine.checkExchangeRate(mContext);
                        }
                    });
                }
                if (!mSauUpdate.shouldCheck()) {
                    return;
                }
                mSauUpdate.checkUpdate();
                LogUtils.debug("Calculator", "mSauUpdate: check update");
            }
        });
        if (mGuideHelper.init()) {
            mFrame.setVisibility(View.VISIBLE);
            if (!mSauUpdate.shouldCheck()) {
                return;
            }
            mSauUpdate.checkUpdate();
            LogUtils.debug("Calculator", "mSauUpdate: check update");
        }
    }

    /**
     * When the empty-region flag is set, the frame is shown and the update check runs here. The
     * true return makes onCreate skip the guide, so mGuideHelper stays null, which onResume and
     * onDestroy check for.
     */
    public final boolean initSauUpdateIfNeeded() {
        boolean needSauUpdate = FeatureFlags.getEmptyRegionState();
        if (needSauUpdate) {
            mFrame.setVisibility(View.VISIBLE);
            mSauUpdate = new SauUpdateManager.SauUpdateManagerBuilder(this, R.style.COUIAlertDialog_Center).build();
            if (mSauUpdate.shouldCheck()) {
                mSauUpdate.checkUpdate();
                LogUtils.debug("Calculator", "mSauUpdate: check update");
            }
        }
        return needSauUpdate;
    }

    /**
     * With false, a showing dialog is moved to the bottom of the window instead of closing.
     * Nothing happens when no dialog is showing.
     */
    public void dismissAlertDialog(boolean dismiss) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            if (!dismiss) {
                mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
            } else {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Switches the menu to the clear-history group, sets a left-aligned history title, and turns
     * the home slot into a back arrow described as close-history. mToolbarMenuListener then routes
     * that slot to updateHistoryState.
     */
    public void showHistoryToolbar() {
        setMainMenuGroupVisible(false);
        mToolbar.setTitle(R.string.history_records);
        mToolbar.setIsTitleCenterStyle(false);
        mToolbar.setTitleMarginStart(0);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.coui_back_arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.close_history);
        }
    }

    /**
     * Both secure settings read 0 when absent. Home is hidden when isGone is true,
     * pc_connect_state is 10 or op_breath_mode_status is 1. Otherwise it shows the float-window
     * icon.
     */
    public final void updateFloatWindowAction(androidx.appcompat.app.ActionBar actionBar, boolean isGone) {
        int pcConnectState = Settings.Secure.getInt(getContentResolver(), "pc_connect_state", 0);
        int opBreathModeStatus = Settings.Secure.getInt(getContentResolver(), "op_breath_mode_status", 0);
        LogUtils.debug("Calculator", "connectState=" + pcConnectState);
        LogUtils.debug("Calculator", "opBreathModeStatus=" + opBreathModeStatus);
        if (isGone || pcConnectState == 10 || opBreathModeStatus == 1) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.open_float_window);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.open_float_window);
        }
    }

    /**
     * Folded/compact or max-fold screens show toolbar actions with zero title margins. Tablets
     * show them with the table margin on both sides. All other cases, and any case where
     * isNetworkOff is true, hide them. The method then restores the main group, clears the title
     * and refreshes navigation.
     */
    public void updateToolbarLayout() {
        boolean isNetworkOff = PrefsCache.isPadNineToOneSplit(mContext);
        boolean isAnyFeature = PrefsCache.isFoldedOrCompact(mContext);
        boolean isUnfoldedScreen = PrefsCache.isMaxFoldScreen(mContext);
        boolean isTablet = PrefsCache.isTablet();
        if ((isAnyFeature || isUnfoldedScreen) && !isNetworkOff) {
            mShowToolbarActions = true;
            mToolbar.setTitleMarginStart(0);
            mToolbar.setTitleMarginEnd(0);
        } else if (isTablet && !isNetworkOff) {
            mShowToolbarActions = true;
            mToolbar.setTitleMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.table_toolbar_menu_start_and_end_margin));
            mToolbar.setTitleMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.table_toolbar_menu_start_and_end_margin));
        } else {
            mShowToolbarActions = false;
            mToolbar.setTitleMarginStart(0);
            mToolbar.setTitleMarginEnd(0);
        }
        setMainMenuGroupVisible(true);
        mToolbar.setTitle("");
        mToolbar.setIsTitleCenterStyle(false);
        updateNavigationState();
    }

    /**
     * Returns before the menu is inflated. It also returns when system alpha adjust is reported,
     * leaving setMainMenuGroupVisible to hide the items. Otherwise it shows the transparency item
     * matching history state, applies the window alpha and hides the seek bar.
     */
    private void updateZoomMenuItems() {
        if (mZoomTransparencyItem == null) {
            return;
        }
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            return;
        }
        mToolbar.setVisibility(View.VISIBLE);
        if (!ZoomTransparencySettings.isZoomTransparencyEnabled(this)) {
            mZoomTransparencyItem.setVisible(false);
            mZoomTransparencyHistoryItem.setVisible(false);
        } else {
            mZoomTransparencyItem.setVisible(!mIsOpenHistory);
            mZoomTransparencyHistoryItem.setVisible(mIsOpenHistory);
        }
        updateWindowAlpha();
        mSeekBarContainer.setVisibility(View.GONE);
    }

    public final void initSeekBar() {
        // The bar starts from the stored size. Each change converts size to alpha, stores the size
        // and applies the alpha to the window.
        mSeekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        mSeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                float alpha = ZoomTransparencySettings.sizeToAlpha(progress);
                ZoomTransparencySettings.setZoomTransparencySize(mContext, progress);
                applyZoomAlpha(alpha, mSeekBar);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug("Calculator", "onStartTrackingTouch");
                mSeekBarContainer.removeCallbacks(mHideSeekBarRunnable);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                LogUtils.debug("Calculator", "onStopTrackingTouch");
                // After dragging, a transparency item returns only if the feature is enabled and
                // the configuration is not flexible-suitable, and the one shown matches history
                // state. The seek bar is then replaced by the toolbar.
                if (ZoomTransparencySettings.isZoomTransparencyEnabled(mContext) && !CalculatorUtils.isFlexibleSuitable(getResources().getConfiguration())) {
                    mZoomTransparencyItem.setVisible(!isHistoryOpen());
                    mZoomTransparencyHistoryItem.setVisible(isHistoryOpen());
                } else {
                    mZoomTransparencyItem.setVisible(false);
                    mZoomTransparencyHistoryItem.setVisible(false);
                }
                if (mSeekBarContainer != null) {
                    mSeekBarContainer.setVisibility(View.GONE);
                }
                mToolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Skipped entirely under system alpha adjust, where the transparency items are hidden instead.
     */
    public final void initMenuItemListeners() {
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            return;
        }
        updateZoomMenuItems();
        LogUtils.debug("Calculator", "initToolbar()");
        initSeekBar();
        if (mZoomTransparencyItem != null) {
            mZoomTransparencyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mToolbar.setVisibility(View.GONE);
                    mSeekBarContainer.setVisibility(View.VISIBLE);
                    mSeekBar.setEnabled(true);
                    mSeekBar.setVisibility(View.VISIBLE);
                    mSeekBarContainer.postDelayed(mHideSeekBarRunnable, 2000L);
                    // Returning false does not consume the click, so the normal options-item
                    // dispatch also runs. Both items use the same show-then-auto-hide steps.
                    return false;
                }
            });
        }
        if (mZoomTransparencyHistoryItem != null) {
            mZoomTransparencyHistoryItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mToolbar.setVisibility(View.GONE);
                    mSeekBarContainer.setVisibility(View.VISIBLE);
                    mSeekBar.setEnabled(true);
                    mSeekBar.setVisibility(View.VISIBLE);
                    mSeekBarContainer.postDelayed(mHideSeekBarRunnable, 2000L);
                    return false;
                }
            });
        }
    }

    public final void initViews(Bundle savedInstanceState) {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.abl);
        mAppBarLayout.setShowDividers(0);
        mFrame = (RelativeLayout) findViewById(R.id.frame);
        mToolbar = (COUIToolbar) findViewById(R.id.toolbar);
        mToolbar.setIsTitleCenterStyle(true);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTabView = (FrameLayout) findViewById(R.id.tab_view);
        mTabView.setPadding(0, PrefsCache.getStatusBarHeight(), 0, 0);
        mSeekBarContainer = (LinearLayout) findViewById(R.id.ll_seek_bar_default);
        mSeekBar = (COUISeekBar) findViewById(R.id.seek_bar_default);
        // On a new instance the menu is not inflated yet, so this returns at its null check. It
        // runs again later from onRestart and initMenuItemListeners.
        updateZoomMenuItems();
        // A new fragment is created only on a fresh start. After recreation the fragment manager
        // has already restored the fragment into the container, and adding another would stack a
        // second one.
        if (savedInstanceState == null) {
            mCalculatorFragment = new CalculatorFragment();
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.fragment_container_view, mCalculatorFragment, null).commit();
        } else {
            mCalculatorFragment = (CalculatorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        }
        // Stays invisible until the update path, the tips helper or onResume makes it visible.
        mFrame.setVisibility(View.INVISIBLE);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // The top system-bar inset is stored as the fallback dimension. Passing the insets
                // on keeps the default inset handling.
                CalculatorUtils.setFallbackDimen(insets.getInsets(WindowInsetsCompat.Type.systemBars()).top);
                Log.d("Calculator", "sDefaultStatusBarHeight=" + CalculatorUtils.getFallbackDimen());
                return ViewCompat.onApplyWindowInsets(view, insets);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("Calculator", "onConfigurationChanged");
        // Same rule as onCreate. Landscape without a matched rotation, or multi-window, gives a
        // normal status bar on unfolded screens. Every other case gets a transparent one.
        if ((CalculatorUtils.isLandscapeRotation(this) && !PrefsCache.isRotationMatched()) || isInMultiWindowMode()) {
            if (PrefsCache.isLargeScreenFolded(mContext) || CalculatorUtils.isFolded(mContext)) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else {
            setTransparentStatusBar();
        }
        if (CalculatorUtils.isFlashCardZoom(mContext) && ZoomTransparencySettings.needZoomTransparencyIcon(mContext)) {
            initMenuItemListeners();
        }
        // The fragment is passed the new configuration only in multi-window.
        if (isInMultiWindowMode()) {
            mCalculatorFragment.onConfigurationChanged(newConfig);
        }
        if (!PrefsCache.isTablet()) {
            return;
        }
        LogUtils.debug("Calculator", "onConfigurationChanged mIsOpenScienceCalculator=" + mIsOpenScienceCalculator + " mIsOpenHistory=" + mIsOpenHistory);
        // On tablets with history closed, the switch item shown is the one that leads to the other
        // keypad. Example: science open means simple visible and science hidden. While history is
        // open both are left as they are.
        if (!mIsOpenScienceCalculator && !mIsOpenHistory) {
            setSimpleMenuVisible(false);
            setScienceMenuVisible(true);
        }
        if (mIsOpenScienceCalculator && !mIsOpenHistory) {
            setSimpleMenuVisible(true);
            setScienceMenuVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LogUtils.debug("Calculator", "onCreate state = " + savedInstanceState + ", sSavedState = " + sSavedState + ", sIsShouldSaveStateWhenRecreate = " + sIsShouldSaveStateWhenRecreate);
        boolean isOpenScienceCalculator = false;
        // When the home receiver set the flag, the bundle left by saveFragmentState is kept.
        // Otherwise it is replaced by savedInstanceState, which is null on a fresh launch.
        if (!sIsShouldSaveStateWhenRecreate) {
            setSavedState(savedInstanceState);
        }
        if (savedInstanceState != null) {
            isOpenScienceCalculator = savedInstanceState.getBoolean("OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE");
            // Only non-default values are saved, so absent keys fall back to false and true.
            // Example: continue key true gives simple visible and science hidden, whatever the
            // stored flags say.
            mIsSimpleMenuVisible = savedInstanceState.getBoolean("SIMPLE_MENU_ITEM_VISIBLE", false) || isOpenScienceCalculator;
            mIsScienceMenuVisible = savedInstanceState.getBoolean("SCIENCE_MENU_ITEM_VISIBLE", true) && !isOpenScienceCalculator;
            mIsOpenHistory = savedInstanceState.getBoolean("OPEN_HISTROY_KEY");
            if (savedInstanceState.getBoolean("OPEN_SCIENCE_CALCULATOR_KEY") || isOpenScienceCalculator) {
                isOpenScienceCalculator = true;
            }
            mIsOpenScienceCalculator = isOpenScienceCalculator;
        }
        // Cleared after the check so only this one relaunch keeps the earlier bundle.
        setShouldSaveState(false);
        setContentView(R.layout.main);
        mZoomChangeState = 0;
        initViews(savedInstanceState);
        if ((CalculatorUtils.isLandscapeRotation(this) && !PrefsCache.isRotationMatched()) || isInMultiWindowMode()) {
            if (PrefsCache.isLargeScreenFolded(mContext) || CalculatorUtils.isFolded(mContext)) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else {
            setTransparentStatusBar();
        }
        DisplayCutoutHelper.enableShortEdges(getWindow());
        DisplayCutoutHelper.bindSecondaryInsets(mFrame);
        // The tips guide runs only when the empty-region update path did not handle startup.
        if (!initSauUpdateIfNeeded()) {
            initNewUserGuide(savedInstanceState);
        }
        // Registered here and in onRestart, and unregistered in onStop, so it is active only while
        // the activity is started.
        if (mHomeReceiver != null) {
            registerReceiver(mHomeReceiver, mHomeFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        // Reads "dispatch_param" from the launching intent into mDispatchMode.
        handleIntentDispatch(getIntent());
        // Paired with removeActivity in onDestroy.
        FloatWindowServiceController.getInstance().addActivity(this);
        Intent intent = getIntent();
        // Counts only fresh launcher starts. Recreations carry a saved state and are not counted.
        if (intent != null && TextUtils.equals(intent.getAction(), "android.intent.action.MAIN") && intent.getCategories() != null && intent.getCategories().contains("android.intent.category.LAUNCHER") && savedInstanceState == null) {
            StatisticsUtils2.reportLaunchCalculator(this, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are found in the toolbar's menu and kept in fields for the visibility helpers.
        getMenuInflater().inflate(R.menu.main_activity_menu_new, menu);
        mZoomTransparencyItem = mToolbar.getMenu().findItem(R.id.item_zoom_transparency);
        mZoomTransparencyHistoryItem = mToolbar.getMenu().findItem(R.id.item_zoom_transparency_history);
        mHistoryToggleItem = mToolbar.getMenu().findItem(R.id.item_history_toggle);
        mSettingItem = mToolbar.getMenu().findItem(R.id.item_setting);
        mSimpleMenuItem = mToolbar.getMenu().findItem(R.id.item_simple_calculator);
        mScienceMenuItem = mToolbar.getMenu().findItem(R.id.item_science_calculator);
        // With history open, toolbar actions are off and the clear-history group is shown.
        if (mIsOpenHistory) {
            mShowToolbarActions = false;
            setMainMenuGroupVisible(false);
            initMenuItemListeners();
        } else {
            boolean isAnyFeature = PrefsCache.isFoldedOrCompact(mContext);
            boolean isExpandedOrUnfolded = PrefsCache.isCompactZoomType(mContext) || PrefsCache.isMaxFoldScreen(mContext);
            boolean isTablet = PrefsCache.isTablet();
            boolean isSupportedExpanded = PrefsCache.isTabletNotFullscreen() && isExpandedOrUnfolded;
            boolean isWideLayout = isTablet || isSupportedExpanded;
            // Only the narrow case (not folded/compact, not wide, not max-fold) keeps actions in
            // the overflow and wires the transparency listeners.
            if (!isAnyFeature && !isWideLayout && !PrefsCache.isMaxFoldScreen(mContext)) {
                mShowToolbarActions = false;
                initMenuItemListeners();
            } else {
                mShowToolbarActions = true;
            }
            setMainMenuGroupVisible(true);
            // Wide layouts that are not in landscape layout hide both switch items. Example: a
            // tablet in portrait shows neither.
            boolean hideSwitchItems = isWideLayout && !PrefsCache.isLandscapeLayout(mContext);
            // Same folded-screen rule as setSimpleMenuVisible and setScienceMenuVisible.
            if (PrefsCache.isLargeScreenFolded(mContext) && PrefsCache.getAspectRatioType(mContext) != 3) {
                mSimpleMenuItem.setVisible(false);
                mScienceMenuItem.setVisible(false);
                return true;
            }
            mSimpleMenuItem.setVisible(mIsSimpleMenuVisible && !isAnyFeature && !hideSwitchItems);
            mScienceMenuItem.setVisible(mIsScienceMenuVisible && !isAnyFeature && !hideSwitchItems);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The back callback is registered only while history is open. Unregistering is guarded by
        // the SDK 33 check and by a catch.
        if (mIsOpenHistory) {
            try {
                if (CalculatorUtils.isSdk33OrAbove()) {
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackInvokedCallback);
                }
            } catch (Exception e) {
                LogUtils.debug("Calculator", "Error unregistering OnBackInvokedCallback: ");
            }
        }
        // Kept when the home receiver finished the activity, so the next onCreate can restore from
        // it.
        if (!sIsShouldSaveStateWhenRecreate) {
            setSavedState(null);
        }
        // onStop has already unregistered the receiver. After this, onRestart skips registering it
        // again.
        mHomeReceiver = null;
        if (mGuideHelper != null) {
            mGuideHelper.release();
        }
        if (mToolbar != null) {
            mToolbar.dismissPopupMenus();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        FloatWindowServiceController.getInstance().removeActivity(this);
        if (mSeekBarContainer != null) {
            // Stops a pending auto-hide from touching views after destruction.
            mSeekBarContainer.removeCallbacks(mHideSeekBarRunnable);
        }
        DisplayCutoutHelper.unbindInsets(mFrame);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), null);
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window refreshes the navigation icon.
        if (!isInMultiWindowMode) {
            updateNavigationState();
        }
        // Portrait or matched rotation outside multi-window, or any folded screen, gets a
        // transparent status bar. The rest gets a normal one.
        if ((!CalculatorUtils.isLandscapeRotation(this) || PrefsCache.isRotationMatched()) && !isInMultiWindowMode) {
            setTransparentStatusBar();
        } else if (PrefsCache.isLargeScreenFolded(mContext) || CalculatorUtils.isFolded(mContext)) {
            setTransparentStatusBar();
        } else {
            setNormalStatusBar();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent first makes later getIntent calls, such as the "comeFrom" read in
        // onRestart, see this new intent.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntentDispatch(intent);
        LogUtils.debug("Calculator", " onNewIntent ");
        if (mCalculatorFragment != null) {
            mCalculatorFragment.getExpressionFromSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks go to the toolbar listener, and the default handling's result is returned.
        mToolbarMenuListener.onClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.trackPause(this);
        // The orientation listener is disabled here only on tablets, while onResume enables or
        // disables it whenever it exists.
        if (PrefsCache.isTablet() && mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onRestart() {
        LogUtils.debug("Calculator", " onRestart ");
        CalculatorUtils.applyDefaultDensity(this);
        // With the device unlocked, the remembered origin is cleared. Otherwise it is refreshed from
        // the intent only when the extra is present.
        if (!CalculatorUtils.isDeviceLocked(this)) {
            LogUtils.debug("Calculator", "isScreenON");
            mIntentComeFrom = "";
        } else if (getIntent() != null && getIntent().hasExtra("comeFrom")) {
            mIntentComeFrom = getIntent().getStringExtra("comeFrom");
        }
        // Navigation, transparency items and seek bar progress are recomputed from stored settings
        // each time the activity returns.
        updateNavigationState();
        updateZoomMenuItems();
        if (mSeekBar != null) {
            mSeekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        }
        super.onRestart();
        // Restores the registration that onStop removed.
        if (mHomeReceiver != null) {
            registerReceiver(mHomeReceiver, mHomeFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        if (mCalculatorFragment != null && mCalculatorFragment.isAdded()) {
            if (mZoomChangeState == 0 && !isInMultiWindowMode()) {
                CalculatorUtils.isFoldedWithOrientation(mContext, PrefsCache.isFoldedLandscape(mContext));
            }
            if (mZoomChangeState == 1) {
                isInMultiWindowMode();
            }
            // For saved state 2, the flag is set unless the device is still
            // folded-with-orientation and not folded landscape. For state 3, it is set unless it
            // is still folded-with-orientation and folded landscape. Example: saved as 3 with
            // folded landscape now false gives true.
            boolean isFoldedChangeState = false;
            boolean isFoldDisplayCurrent = PrefsCache.isFoldedLandscape(mContext);
            if (mZoomChangeState == 2) {
                if (!(CalculatorUtils.isFoldedWithOrientation(mContext, isFoldDisplayCurrent) && !isFoldDisplayCurrent)) {
                    isFoldedChangeState = true;
                }
            }
            if (mZoomChangeState == 3) {
                if (!(CalculatorUtils.isFoldedWithOrientation(mContext, isFoldDisplayCurrent) && isFoldDisplayCurrent)) {
                    isFoldedChangeState = true;
                }
            }
            LogUtils.debug("Calculator", " isZoomChangeScreen=" + isFoldedChangeState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local broadcast tells any dispatcher activity listening in this process to close.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(CalculatorApplication.getAppContext()).sendBroadcast(new Intent("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY"));
        LogUtils.debug("Calculator", "onResume sendBroadcast ColseBroadcast");
        boolean isFirstEnterTips = PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", true);
        // The helper is released and the frame shown once tips were seen before or the helper is
        // not showing.
        if (mGuideHelper != null && (!isFirstEnterTips || !mGuideHelper.isShown())) {
            mFrame.setVisibility(View.VISIBLE);
            mGuideHelper.release();
        }
        PageTracker.trackResume(this);
        // Completes the mode-2 flow. Once permission is held below SDK 34, the floating window
        // opens and the mode resets.
        if (mDispatchMode == 2 && !CalculatorUtils.isSdk34OrAbove() && FloatPermissionManager.getInstance().hasPermission(this)) {
            LogUtils.debug("Calculator", "onResume startFloatWindowServer");
            FloatWindowServiceController.getInstance().showFloatWindow(mContext, isInMultiWindowMode());
            mDispatchMode = 0;
        }
        if (mOrientationListener != null) {
            if (mOrientationListener.canDetectOrientation()) {
                LogUtils.debug("Calculator", "onOrientationChanged can DetectOrientation");
                mOrientationListener.enable();
            } else {
                LogUtils.debug("Calculator", "onOrientationChanged can no DetectOrientation");
                mOrientationListener.disable();
            }
        }
        // Runs on the handler thread: daily statistics, the system transparency setting, then the
        // exchange-rate check. That check is skipped while the privacy dialog is due and the
        // feature is disabled, in empty regions, or without network.
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reportZoomTransparency();
                applyZoomTransparencySetting();
                if (CalculatorUtils.shouldShowPrivacyDialog(getApplicationContext()) && FeatureFlags.isDisabledFeature()) {
                    return;
                }
                if (!FeatureFlags.getEmptyRegionState() && NetworkUtils.isNetworkAvailable(mContext)) {
                    DataLoadEngine.checkExchangeRate(mContext);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-default flags are written, matching the defaults onCreate reads back.
        if (mIsOpenHistory) {
            outState.putBoolean("OPEN_HISTROY_KEY", true);
        }
        if (mIsOpenScienceCalculator) {
            outState.putBoolean("OPEN_SCIENCE_CALCULATOR_KEY", true);
        }
        // The inverse-mode flag is carried over from the static bundle into the platform state.
        if (getSavedState() != null) {
            outState.putBoolean("Calculator_inverse_mode", getSavedState().getBoolean("Calculator_inverse_mode", false));
        }
        outState.putBoolean("OPEN_SCIENCE_CALCULATOR_KEY_CONTINUE", mIsContinueScience);
        LogUtils.debug("Calculator", "onSaveInstanceState mIsOpenHistory=" + mIsOpenHistory + ",mIsOpenScienceCalculator=" + mIsOpenScienceCalculator);
        if (mIsSimpleMenuVisible) {
            outState.putBoolean("SIMPLE_MENU_ITEM_VISIBLE", true);
        }
        if (!mIsScienceMenuVisible) {
            outState.putBoolean("SCIENCE_MENU_ITEM_VISIBLE", false);
        }
        // Tablets save orientation and keep state 0. Other devices record 1, 2 or 3 for onRestart
        // to compare.
        mZoomChangeState = 0;
        if (PrefsCache.isTablet()) {
            outState.putInt("SCREEN_ORIENTATION_ENUM", mScreenOrientation);
            outState.putBoolean("SCREEN_IS_FORCE_ORIENTATION", mIsForceOrientation);
        } else if (isInMultiWindowMode()) {
            mZoomChangeState = 1;
        } else if (CalculatorUtils.isFoldedWithOrientation(this, PrefsCache.isFoldedLandscape(mContext))) {
            if (PrefsCache.isFoldedLandscape(mContext)) {
                mZoomChangeState = 3;
            } else {
                mZoomChangeState = 2;
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The receiver is unregistered before the deferred zoom relaunch. Fragment state is
        // written to sSavedState only after the default onStop.
        if (mHomeReceiver != null) {
            unregisterReceiver(mHomeReceiver);
        }
        if (mIsStartSystemZoom) {
            startSystemZoom();
        }
        super.onStop();
        saveFragmentState();
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        // The alt-focusable input-method flag is held only while the window has focus.
        if (isFocus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Called on the handler thread from onResume. It writes alpha_adjust = 1 for the current user
     * only when system alpha adjust is supported, transparency is open and the plugin is
     * downloaded, clearing the first-upgrade flag first.
     */
    public final void applyZoomTransparencySetting() {
        if (!FeatureFlags.getSystemAlphaAdjustState()) {
            LogUtils.error("Calculator", "current version not support System Zoom Setting");
        } else if (!ZoomTransparencySettings.isZoomTransparencyOpen(mContext)) {
            LogUtils.error("Calculator", "isOpenZoomTransparency false return");
        } else if (ZoomTransparencySettings.hasPluginDownload(CalculatorApplication.getAppContext())) {
            ZoomTransparencySettings.clearFirstUpgradeZoom(CalculatorApplication.getAppContext());
            com.oplus.wrapper.provider.Settings.System.putIntForUser(CalculatorApplication.getAppContext().getContentResolver(), "alpha_adjust", 1, CompatUtils.getUserId());
        }
    }

    public final void setMainMenuGroupVisible(Boolean visible) {
        if (mHistoryToggleItem != null) {
            updateHistoryActionItems();
        }
        // The main group and the clear-history group are always shown as opposites.
        mToolbar.getMenu().setGroupVisible(R.id.group_main_menu, visible.booleanValue());
        mToolbar.getMenu().setGroupVisible(R.id.group_history_clear, !visible.booleanValue());
        // Under system alpha adjust both transparency items are hidden, and either return ends the
        // method.
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            if (mZoomTransparencyItem != null) {
                mZoomTransparencyItem.setVisible(false);
            }
            if (mZoomTransparencyHistoryItem != null) {
                mZoomTransparencyHistoryItem.setVisible(false);
                return;
            }
            return;
        }
        boolean isEnable = ZoomTransparencySettings.isZoomTransparencyEnabled(this);
        // Only the transparency item of the group being shown is updated. The other keeps its
        // current visibility.
        if (visible.booleanValue() && mZoomTransparencyItem != null) {
            mZoomTransparencyItem.setVisible(isEnable);
        }
        if (!visible.booleanValue() && mZoomTransparencyHistoryItem != null) {
            mZoomTransparencyHistoryItem.setVisible(isEnable);
        }
    }

    public final void hideZoomMenuItems() {
        if (mZoomTransparencyItem != null) {
            mZoomTransparencyItem.setVisible(false);
        }
        if (mZoomTransparencyHistoryItem != null) {
            mZoomTransparencyHistoryItem.setVisible(false);
        }
    }

    public boolean isHistoryOpen() {
        return mIsOpenHistory;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Calls the inherited dispatch instead of this class's override, which would send the
        // event back through KeyDispatchUtils again.
        return super.dispatchKeyEvent(event);
    }

    public boolean isScienceCalculatorOpen() {
        return mIsOpenScienceCalculator;
    }

    public final void onHistoryClearDialogClick(DialogInterface dialog, int which) {
        // -2 only dismisses. -3 clears history through the fragment and then toggles the panel
        // through updateHistoryState, so the flags and back callback follow the fragment's result.
        // Without a fragment -3 does nothing, and other values are ignored.
        switch (which) {
            case -2:
                dialog.dismiss();
                break;
            case -3:
                if (mCalculatorFragment != null) {
                    mCalculatorFragment.clearHistory();
                    updateHistoryState();
                    break;
                }
                break;
        }
    }

    public final void reportZoomTransparency() {
        SharedPreferences sharedPrefs = getSharedPreferences("open_zoom_transparency", 0);
        // Dates are formatted as dd-MM-yyyy. The stored default " " never equals such a date, so
        // the first call always reports.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // Report at most once per day
        if (date.equals(sharedPrefs.getString("report_zoom_transparency_time", " "))) {
            return;
        }
        // Reports 1 or 0 for the stored transparency flag, then 1 or 0 for first-upgrade together
        // with the voice preference.
        if (sharedPrefs.getBoolean("open_zoom_transparency_key", false)) {
            StatisticsUtils2.reportZoomTranslationSetting(this, 1);
        } else {
            StatisticsUtils2.reportZoomTranslationSetting(this, 0);
        }
        if (ZoomTransparencySettings.isFirstUpgradeZoom(mContext) && ZoomTransparencySettings.isVoicePreferenceOn(mContext)) {
            StatisticsUtils2.reportBreenoSetting(this, 1);
        } else {
            StatisticsUtils2.reportBreenoSetting(this, 0);
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("report_zoom_transparency_time", date);
        // commit writes synchronously, and this runs on the handler thread posted from onResume.
        editor.commit();
    }

    public final void updateHistoryState() {
        if (mCalculatorFragment != null) {
            // A fragment result of 0 means closed and 1 means opened. Any other value leaves the
            // flag and back callback as they are. Only closing refreshes the navigation icon.
            int toggle = mCalculatorFragment.onClickHistoryToggle();
            if (toggle == 0) {
                mIsOpenHistory = false;
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackInvokedCallback);
                updateNavigationState();
            } else if (toggle == 1) {
                mIsOpenHistory = true;
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, mBackInvokedCallback);
            }
        }
    }

    public final void handleIntentDispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        // A null intent or missing extras leave mDispatchMode unchanged. Extras without
        // "dispatch_param" reset it to 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDispatchMode = bundle.getInt("dispatch_param", 0);
            // Mode 2 asks for float permission immediately, and onResume opens the window once it
            // is granted.
            if (mDispatchMode == 2) {
                FloatPermissionManager.getInstance().ensurePermission(this);
            }
        }
    }

    public final void saveFragmentState() {
        // The fragment is looked up in the container again rather than taken from
        // mCalculatorFragment. Its evaluation is stopped before its state is written.
        CalculatorFragment fragment = (CalculatorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        Bundle savedState = new Bundle();
        if (fragment != null) {
            fragment.stopEvaluation();
            fragment.saveInstanceState(savedState);
        }
        // The static state is always replaced, with an empty bundle when there is no fragment.
        setSavedState(savedState);
    }
}
