/*
 * Runs a currency converter screen with two amount fields, a source and a destination currency,
 * and rates read from a local currency provider that a network loader refreshes. onCreate and
 * every rebuild go through initView, which picks a layout variant for the window mode, binds
 * views, then loads currency names from preferences and the launching intent. onResume starts the
 * data flow: GetDataTask reads currencies and rates from the provider, and refreshData/sendRequest
 * submit a network request whose callbacks (this activity or CardDataCallback) update tips,
 * overlays and fields. Background tasks and UI callbacks read and replace the same currency, name
 * and rate fields, and the text watchers convert whichever field the focus flags mark as driving.
 * State is kept in shared preferences by saveStates and in the instance bundle, and restored when
 * views are rebuilt.
 */
package com.android.calculator2.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.adapter.CurrencyAdapter;

import app.cardreq.CardReqFacade;

import chooseunit.ChooseCurrencyFragment;
import chooseunit.MaxHeightPanelFragment;

import com.android.calculator2.Calculator;
import com.android.calculator2.data.bean.Currency;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.ConvertGrid;
import com.android.calculator2.ui.widget.InterceptFrameLayout;
import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.emptyview.COUIEmptyStateView;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.reddot.COUIRedDotFrameLayout;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import app.network.RequestConfig;

import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import app.currency.CurrencyProviderHelper;

import refresh.PullRefreshView;

import app.dataload.DataLoadEngine;
import app.dataload.DataLoadListener;
import app.dataload.DataRequest;
import app.dataload.LoadError;

import sau.SauUpdateManager;

import app.calculator.util.ActivityStack;
import app.calculator.util.BitmapCache;
import app.calculator.util.CalculatorKeyListener;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.CurrencyQuery;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.DensityUtils;
import app.calculator.util.FeatureFlags;
import app.calculator.util.DisplayCutoutHelper;
import app.calculator.util.KeyDispatchUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.NetworkUtils;
import app.calculator.util.PreferenceUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.DispatchChecker;
import app.calculator.util.StatisticsUtils;
import app.calculator.util.StatisticsUtils2;
import util.ThreadPool;
import app.calculator.util.ZoomTransparencySettings;

/**
 * Acts as the DataLoadListener for requests that should drive the loading overlay and tips, and as
 * the key-event fallback so hardware keys not mapped to a button still reach the default dispatch.
 */
public class ExchangeRateActivity extends BaseActivity implements DataLoadListener, KeyDispatchUtils.KeyEventFallback {

    private static final String TAG = "ExchangeRateActivity";

    /**
     * True from onCreate until the first GetDataTask run finishes; while it is true, GetDataTask
     * keeps mMccChange as computed by initCurrencies, and later runs clear it before choosing
     * currencies.
     */
    public boolean mFirstLoad;
    /**
     * Set by the network receiver when connectivity comes back while the network error view is
     * showing; updateRateTip then skips re-showing that view. Every broadcast first resets it to
     * false.
     */
    public boolean mNetworkRestored;
    /**
     * Caches whether getRateUpdateTime returned an empty string, meaning no usable stored update
     * time; startLoadData, refreshRateData and updateRateTip branch on it.
     */
    public boolean mRateTimeEmpty;
    public COUIRedDotFrameLayout mRedDotLayout;
    /**
     * Set by onError; updateRateTip only shows the refreshing text for an empty update time while
     * this is still false.
     */
    public boolean mRequestFailed;
    public PullRefreshView mPullRefreshView;
    /**
     * Second listener handed to sendRequest for quieter refreshes; recreated by each initView and
     * set to null in onDestroy, so refreshRateData skips its request after destruction.
     */
    public CardDataCallback mCardDataCallback;
    public COUIBottomSheetDialogFragment mBottomSheetDialog;
    public CurrencyItemClickListener mItemClickListener;
    /**
     * Gate for the first-enter tips; disposed when a broadcast carries the home-key reason and
     * released in onDestroy.
     */
    public DispatchChecker mStatementDialog;
    public CalculatorKeyListener mKeyListener;
    public SauUpdateManager mSauUpdate;
    public ColorAdjustSizeEditText mSrcEditText;
    public ColorAdjustSizeEditText mDstEditText;
    public LinearLayout mConvertLayout;
    public TextView mRateUpdateText;
    public Toast mCopyToast;
    public Handler mHandler;
    public ConstraintLayout mRefreshListHeader;
    public Resources mResources;
    public LinearLayout mDstRelativeLayout;
    public ConstraintLayout mConvertButtonLayout;
    public COUIButton mConvertButton;
    public SharedPreferences mExchangeRateSp;
    public RelativeLayout mContentLayout;
    /**
     * Replaced from background threads (GetDataTask, refreshRateData, swapCurrencies) and from
     * viewLoadData on the UI thread; initFields only creates an empty instance when it is null so
     * a rebuild keeps the current one.
     */
    public Currency mCurrencySrc;
    public COUIEmptyStateView mNetworkErrorView;
    public Currency mCurrencyDst;
    public ScrollView mServiceErrorView;
    /**
     * MCC used to pick default currencies and the location flag; taken from SIM slot 0, then slot
     * 1, else the value saved by saveStates.
     */
    public String mDefaultMcc;
    public ScrollView mLoadingView;
    public String mErrorMessage;
    public TextView mRetryText;
    public String mRateUpdateTip;
    public LinearLayout mSrcNameLayout;
    /**
     * Currency name for mDefaultMcc, written by refreshRateData and GetDataTask when the provider
     * has a currency for that MCC.
     */
    public String mMccCurrencyName;
    public LinearLayout mDstNameLayout;
    /**
     * Currency name of the device location; filled on a pool thread, so it can still be empty when
     * mccChangedItem compares against it.
     */
    public String mLocationCurrencyName;
    public ImageView mDstLocationFlag;
    public String mLanguage;
    public ImageView mSrcLocationFlag;
    /**
     * Currency codes persisted under currency_name_src_key and currency_name_dst_key; both empty
     * means no pair has been chosen yet, which triggers a load of defaults.
     */
    public String mCurrencyNameSrc;
    public TextView mSrcNameText;
    public String mCurrencyNameDst;
    public TextView mDstNameText;
    public String mRefreshingText;
    public ColorDisplay mSrcDisplay;
    /**
     * Plain-number snapshots of the fields taken before views are torn down (and restored from the
     * bundle); initEditViews writes them back in display format.
     */
    public String mSavedSrcText;
    public ColorDisplay mDstDisplay;
    public String mSavedDstText;
    public ImageView mSrcNextIcon;
    /**
     * Multipliers passed to calculateRate with base 1.0; the src-to-dst rate converts the source
     * field, the dst-to-src rate converts the destination field. Both 0.0 after a query means the
     * provider has no rate yet.
     */
    public double mRateSrcToDst;
    public ImageView mDstNextIcon;
    public double mRateDstToSrc;
    public LinearLayout mRateContent;
    /**
     * Last seen screen size, font scale and density; onConfigurationChanged compares a new
     * configuration against them to skip rebuilding when nothing visible changed.
     */
    public int mScreenWidthDp;
    public COUIToolbar mToolbar;
    public int mScreenHeightDp;
    public MenuItem mTransparencyMenuItem;
    public float mFontScale;
    public LinearLayout mSeekBarLayout;
    public float mDensityDpi;
    public COUISeekBar mSeekBar;
    public COUISnackBar mSnackBar;
    /**
     * Request bookkeeping shared by onStart2, onSuccess and onError: started marks that onStart2
     * fired, errorPending holds an error that came before the load finished, loadFinished marks
     * onSuccess. resetRequestState clears all three and the message.
     */
    public boolean mRequestStarted;
    public boolean mErrorPending;
    public boolean mLoadFinished;
    /**
     * Keeps registerNetworkReceiver and unregisterNetworkReceiver idempotent across onStart/onStop
     * pairs.
     */
    public boolean mReceiverRegistered;
    public View mTabView;
    /**
     * Marks which field drives conversion; each text watcher only writes the other field while its
     * own flag is set, and at most one of the two is set by the shown code paths.
     */
    public boolean mEditFocusSrc;
    public ImageView mRefreshIcon;
    public boolean mEditFocusDst;
    public COUISnackBar mNetworkSnackBar;
    public boolean mHasSimMcc;
    /**
     * Read from FirstEntryPreferences (default true); doRefreshCompleted clears it and shows the
     * red dot on the first completed refresh with a visible refresh icon and network.
     */
    public boolean mIsFirstEntry;
    public boolean mHideMoreFunctionMenu;
    /**
     * True when the current MCC differs from the saved one; it makes onResume and rebuilds reload
     * data and makes GetDataTask pick default currencies for the new MCC unless the intent
     * supplied a pair.
     */
    public boolean mMccChange;
    public SharedPreferences mFirstEntryPreferences;
    /**
     * Window state captured in onSaveInstanceState: 0 for a normal window, 1 for multi-window, 2
     * for the folded-with-orientation case. onRestart compares it with the current state to decide
     * on a rebuild.
     */
    public int mSavedWindowState = 0;
    /**
     * True when onCreate received a bundle; parseIntent then only reapplies the current names to
     * the currency objects and ignores the intent.
     */
    public boolean mRestored = false;
    /**
     * True on a fresh create; updateInputBox uses it once to clear both focus flags so the
     * default-text branch runs, and shouldShowCardHint requires it. A card deep link clears it
     * early.
     */
    public boolean mIsFirstCreate = true;
    /**
     * Set once refreshRateData has sent its first request and saved in the bundle; while true,
     * startLoadData always runs GetDataTask, and retryRefresh clears it.
     */
    public boolean mFirstEnter = false;
    public boolean mFirstShowDialog = false;
    /**
     * Guards initRefreshView so it runs once per built view tree; initView and onDestroy reset it.
     */
    public boolean mRefreshViewInited = false;
    /**
     * Lets only the first sendRequest show the loading overlay; a create from a bundle starts it
     * false so the overlay is skipped.
     */
    public boolean mIsRefreshing = true;
    /**
     * When 1 at the time the tips are accepted, onEnterTips shows the float window (state 0) or
     * asks for permission (state 2).
     */
    public int mFloatWindowState = 0;
    /**
     * Dimension resource handed to setAutoTextSize for the rate tip; initBaseViews and
     * inflateZoomHeader replace it per window size.
     */
    public int mRateTextSizeRes = R.dimen.TD05;
    /**
     * Limits observeTabViewLayout to the first two onResume calls.
     */
    public int mTabLayoutCheckCount = 0;
    /**
     * Set by onMultiWindowModeChanged; ZoomWindowObserver uses it to skip or force a rebuild and
     * clears it, as does the rebuild posted by recreateViews.
     */
    public boolean mNeedRecreate = false;
    public boolean mIsZoomWindow = false;
    /**
     * Computed once in onCreate; requestCardHint consumes it so the hint request is sent at most
     * once per activity instance.
     */
    public boolean mShowCardHint = false;
    /**
     * Forces the next onConfigurationChanged to rebuild even when the metrics match; set by
     * onMultiWindowModeChanged and cleared after that rebuild.
     */
    public boolean mConfigChangePending = false;
    /**
     * Restores the toolbar in place of the transparency seek bar; posted two seconds after the
     * seek bar opens and cancelled when the user starts dragging.
     */
    public Runnable mHideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSeekBarLayout != null && mSeekBarLayout.getVisibility() != View.GONE) {
                mSeekBarLayout.setVisibility(View.GONE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Handles two unrelated cases: a reason extra carrying the home-key value closes the tips
     * gate, and network actions refresh the tip or recover from the network error view.
     */
    public BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String reason;
                // Reading extras can throw when the bundle cannot be unparcelled; the failure is
                // logged and treated as no reason.
                try {
                    reason = intent.getStringExtra("reason");
                } catch (Exception e) {
                    LogUtils.debug(TAG, e.toString());
                    reason = null;
                }
                if (reason != null && reason.equals("homekey") && mStatementDialog != null) {
                    mStatementDialog.dispose();
                }
                String action = intent.getAction();
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)
                        || "android.net.wifi.WIFI_STATE_CHANGED".equals(action)
                        || "android.net.wifi.STATE_CHANGE".equals(action)) {
                    // With a tip template present and no stored update time, the tip goes through
                    // updateRateTip, which itself only writes while the network is unavailable.
                    String updateTime = getRateUpdateTime();
                    if (!TextUtils.isEmpty(mRateUpdateTip) && TextUtils.isEmpty(updateTime)) {
                        updateRateTip(String.format(mRateUpdateTip, updateTime));
                    }
                }
                // Cleared on every broadcast so that only a broadcast which actually recovers from
                // the error view counts as a restore.
                mNetworkRestored = false;
                boolean errorViewVisible = mNetworkErrorView != null
                        && mNetworkErrorView.getVisibility() == View.VISIBLE;
                // A connectivity broadcast whose noConnectivity extra is false means a network is
                // up; recovery only runs if the network error view is currently visible, then
                // reloads first-entry state and requests fresh data.
                if (TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())
                        && !intent.getBooleanExtra("noConnectivity", false) && errorViewVisible) {
                    mNetworkRestored = true;
                    mNetworkErrorView.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    loadFirstEntryState();
                    refreshData();
                }
            }
        }
    };
    /**
     * Registered in onCreate and removed by unregisterZoomObserver in onDestroy; it holds the
     * activity weakly.
     */
    public IOplusZoomWindowObserver mZoomWindowObserver = new ZoomWindowObserver(this);
    /**
     * Self references; mActivity is set to null in onDestroy and requestCardHint wraps it in a
     * WeakReference.
     */
    public Context mContext = this;
    public ExchangeRateActivity mActivity = this;

    /**
     * Starts the seek bar at the persisted transparency size; each change is persisted and
     * converted to an alpha that applyZoomAlpha applies to the window.
     */
    private void initSeekBar() {
        mSeekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        mSeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar bar, int progress, boolean fromUser) {
                float alpha = ZoomTransparencySettings.sizeToAlpha(progress);
                ZoomTransparencySettings.setZoomTransparencySize(mContext, progress);
                applyZoomAlpha(alpha, mSeekBar);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar bar) {
                // Dragging cancels the pending auto-hide so the bar stays while the finger is
                // down.
                LogUtils.debug(TAG, "onStartTrackingTouch");
                mSeekBarLayout.removeCallbacks(mHideSeekBarRunnable);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar bar) {
                // Releasing the thumb hides the bar at once rather than waiting for the delayed
                // runnable.
                LogUtils.debug(TAG, "onStopTrackingTouch");
                mSeekBarLayout.setVisibility(View.GONE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs from onCreateOptionsMenu after mTransparencyMenuItem is found; showToolbar depends on
     * that item being set.
     */
    private void initToolbar() {
        showToolbar();
        LogUtils.debug(TAG, "initToolbar()");
        initSeekBar();
        mTransparencyMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opening the transparency control swaps the toolbar for the seek bar, which
                // shares its space.
                mToolbar.setVisibility(View.GONE);
                mSeekBarLayout.setVisibility(View.VISIBLE);
                mSeekBar.setEnabled(true);
                mSeekBar.setVisibility(View.VISIBLE);
                // Hide the seek bar again if it is left untouched
                mSeekBarLayout.postDelayed(mHideSeekBarRunnable, 2000L);
                // Returning false lets the menu item also reach the normal options-item dispatch.
                return false;
            }
        });
    }

    /**
     * Rebuilds every view for the current window mode; onCreate calls it after setContentView and
     * posted rebuilds call it after emptying mRateContent. The order matters: caches are cleared
     * so mode queries read fresh values, the layout is inflated into mRateContent before any
     * lookup, initBaseViews (through initFields) creates mKeyListener before initZoomButtonSizes
     * binds it to buttons, and initContent runs before initCurrencies reads names from preferences
     * and the intent.
     */
    private void initView() {
        // Cached window-mode and bitmap values are dropped so every query below reflects the
        // current configuration.
        PrefsCache.clear(this);
        BitmapCache.clear();
        LogUtils.debug(TAG, "  initView");
        boolean zoomWindow = PrefsCache.isFlashCardZoom(this);
        int displayMode = PrefsCache.getWindowModeType(this);
        // Stays {0, 0} on the zoom path, where the size is not used.
        int[] screenSize = new int[2];
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean multiLayout;
        if (zoomWindow) {
            dismissSnackBar();
            inflater.inflate(R.layout.currency_convert_zoom, mRateContent, true);
            multiLayout = false;
        } else {
            screenSize = LayoutUtils.resolveScreenSize(this, true);
            // Treated as a phone portrait layout when not an expanded fold, display mode 0 and not
            // a tablet.
            boolean portMode = !PrefsCache.isLargeScreenFolded(this) && displayMode == 0 && !PrefsCache.isTabletDevice();
            boolean inMultiWindowMode = isInMultiWindowMode();
            if (inMultiWindowMode) {
                dismissSnackBar();
            }
            // Groups as (multi-window and mode not 3 or 4) or portMode; for example a phone in
            // mode 0 outside multi-window gets the multi layout through portMode.
            multiLayout = inMultiWindowMode && displayMode != 3 && displayMode != 4 || portMode;
            // Compact-height screens fall back to the default layout even when multiLayout holds.
            boolean flipScreen = CalculatorUtils.isScreenHeightCompact(this);
            if (multiLayout && !flipScreen) {
                inflater.inflate(R.layout.currency_convert_multi, mRateContent, true);
            } else {
                inflater.inflate(R.layout.currency_convert_default, mRateContent, true);
                initPressFeedback(mRateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
            }
        }
        // Forces initRefreshView to run again on the new view tree.
        mRefreshViewInited = false;
        mCardDataCallback = new CardDataCallback(this);
        mNetworkErrorView = (COUIEmptyStateView) findViewById(R.id.network_not_connect_tip_layout);
        mServiceErrorView = (ScrollView) findViewById(R.id.service_error_tip_layout);
        mLoadingView = (ScrollView) findViewById(R.id.loading_tip_layout);
        mRetryText = (TextView) findViewById(R.id.tv_again);
        mContentLayout = (RelativeLayout) findViewById(R.id.content_rl);
        mRefreshIcon = (ImageView) findViewById(R.id.refresh_icon);
        mSeekBarLayout = (LinearLayout) findViewById(R.id.ll_seek_bar_default);
        mSeekBar = (COUISeekBar) findViewById(R.id.seek_bar_default);
        mRefreshIcon.setContentDescription(mContext.getString(R.string.click_to_get_latest_currency));
        // Must be set before inflateInputBoard and initBaseViews, which read it.
        mIsZoomWindow = zoomWindow;
        setNavigationState();
        inflateInputBoard();
        initBaseViews();
        // Picks the header stub to inflate; the multi header is only used on the same condition
        // that chose the multi layout above.
        if (zoomWindow) {
            initZoomButtonSizes(false);
            inflateZoomHeader();
        } else if (multiLayout && !CalculatorUtils.isScreenHeightCompact(this)) {
            initZoomButtonSizes(true);
            inflateMultiHeader(screenSize, displayMode);
        } else {
            initZoomButtonSizes(false);
        }
        // Looked up after the stubs are inflated, since the header lives inside the inflated stub
        // layout.
        mRefreshListHeader = (ConstraintLayout) findViewById(R.id.refresh_list_header);
        findDisplayViews();
        if (zoomWindow) {
            adjustZoomViews();
        }
        // initContent sets up fields and the header with whatever names are already known;
        // initCurrencies then loads the stored names and applies the intent.
        initContent();
        initCurrencies();
        // The 12-column grid sizing only applies to tablets in display mode 0 outside the zoom
        // window.
        if (PrefsCache.isTabletDevice() && displayMode == 0 && !PrefsCache.isFlashCardZoom(this)) {
            adjustGridLayout();
        }
        applyDragonflyPadding();
        DisplayCutoutHelper.enableShortEdges(getWindow());
        DisplayCutoutHelper.bindTertiaryInsets(mConvertLayout);
    }

    /**
     * Binds the edit fields and display, then either sets up the keyboard now (flag on) or leaves
     * it to initRefreshView (flag off), records the privacy state, applies names, shows the tips
     * gate and reconnects a panel restored from saved state.
     */
    private void initContent() {
        initEditViews();
        if (FeatureFlags.getEnabledFlagState()) {
            initKeyboard();
        }
        // savePrivacyPolicyState receives 1 when isFromBreeno reports true and 0 otherwise; a
        // missing intent or unreadable extra counts as true.
        if (isFromBreeno()) {
            CalculatorUtils.savePrivacyPolicyState(mContext, 1, true);
        } else {
            CalculatorUtils.savePrivacyPolicyState(mContext, 0, true);
        }
        // Both objects exist after initFields; the check keeps the name labels untouched only if
        // that has not run.
        Currency currency = mCurrencySrc;
        if (currency != null && mCurrencyDst != null) {
            mSrcNameText.setText(currency.getCurrencyTranslation());
            mDstNameText.setText(mCurrencyDst.getCurrencyTranslation());
        }
        // Must run after the edit views exist, because the tips callback shows mConvertLayout and
        // starts a refresh.
        showStatementDialog();
        // Reattach listeners to a currency panel restored by the fragment manager
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("bottom sheet");
        // The lookup follows the nesting built by showChooseCurrencyPanel: sheet tagged "bottom
        // sheet", MaxHeightPanelFragment in first_panel_container, then the currency fragment
        // tagged FRAGMENT_TAG.
        if (fragment instanceof BottomSheetDialogFragment) {
            mBottomSheetDialog = (COUIBottomSheetDialogFragment) fragment;
            Fragment panelContainer = mBottomSheetDialog.getChildFragmentManager()
                    .findFragmentById(R.id.first_panel_container);
            if (panelContainer instanceof MaxHeightPanelFragment) {
                Fragment panelFragment = panelContainer.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (panelFragment instanceof ChooseCurrencyFragment) {
                    ChooseCurrencyFragment panel = (ChooseCurrencyFragment) panelFragment;
                    panel.setCurrencyItemClickCallback(mItemClickListener);
                    panel.setMenuItemClickListener(item -> onRestoredPanelItemClick(item));
                    LogUtils.debug(TAG, "((ChooseCurrencyPanel) panel).setCurrencyItemClickListener");
                }
            }
        }
    }

    /**
     * Sizes the tablet header on a 12-column grid. Example with screen width 1600 px, 40dp = 100
     * px and 12dp = 30 px: column = (1600 - 100 - 100 - 330) / 12 = 89; landscape pads each side
     * by 100 + 2 × (89 + 30) = 338 and makes the swap button 2 × 89 + 30 = 208 wide, portrait
     * makes it 3 × 89 + 60 = 327.
     */
    private void adjustGridLayout() {
        View header = (ConstraintLayout) findViewById(R.id.refresh_list_header);
        int paddingStart = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int paddingEnd = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int gutter = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);
        View srcRelativeLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_src_relative_layout);
        View dstRelativeLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_dst_relative_layout);
        View srcLinearLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_src_linear_layout);
        View dstLinearLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_dst_linear_layout);
        ViewGroup.MarginLayoutParams srcRelativeParams = (ViewGroup.MarginLayoutParams) srcRelativeLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams dstRelativeParams = (ViewGroup.MarginLayoutParams) dstRelativeLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams srcLinearParams = (ViewGroup.MarginLayoutParams) srcLinearLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams dstLinearParams = (ViewGroup.MarginLayoutParams) dstLinearLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams convertParams = (ViewGroup.MarginLayoutParams) mConvertButtonLayout.getLayoutParams();
        int[] screenSize = LayoutUtils.resolveScreenSize(mContext, true);
        double itemHeight;
        // Screens wider than 840dp use 22% of the height per item; narrower ones use a quarter of
        // it. Each portrait currency box gets half of that item height.
        if (DensityUtils.pxToDp(this, screenSize[0]) > 840) {
            itemHeight = screenSize[1] * 0.22 - gutter;
        } else {
            // screenSize[1] / 4 is integer division before the gutter is subtracted; for a height
            // of 2001 px it gives 500.
            itemHeight = screenSize[1] / 4 - gutter;
        }
        double halfHeight = itemHeight / 2.0;
        // Width of one column in a 12-column grid
        int columnWidth = (screenSize[0] - paddingStart - paddingEnd - gutter * 11) / 12;
        // Landscape uses fixed 96dp boxes and shifts the header inward by two columns; portrait
        // sizes boxes from the height and adds a 7dp bottom margin under the name rows.
        if (CalculatorUtils.isLandscapeLayout(mContext)) {
            srcRelativeParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            dstRelativeParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            int horizontalPadding = paddingStart + (columnWidth + gutter) * 2;
            header.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            convertParams.width = columnWidth * 2 + gutter;
        } else {
            dstRelativeParams.height = srcRelativeParams.height = (int) halfHeight;
            srcLinearParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));
            dstLinearParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));
            header.setPadding(paddingStart, 0, paddingStart, 0);
            convertParams.width = columnWidth * 3 + gutter * 2;
            srcLinearLayout.setLayoutParams(srcLinearParams);
            dstLinearLayout.setLayoutParams(dstLinearParams);
        }
        srcRelativeLayout.setLayoutParams(srcRelativeParams);
        dstRelativeLayout.setLayoutParams(dstRelativeParams);
        mConvertButtonLayout.setLayoutParams(convertParams);
    }

    /**
     * Scales the currency boxes for the zoom window: level 1 uses the small scaled sizes (12, 4,
     * 4, 30), level 2 the medium ones (13, 6, 4, 32) and level 3 the large ones (13, 6, 4, 34);
     * any other level leaves every size at 0.
     */
    private void adjustZoomLayout(View view, Double windowWidth, int zoomLevel) {
        View srcRelativeLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_src_relative_layout);
        View dstRelativeLayout = (LinearLayout) mRateContent.findViewById(R.id.currency_name_dst_relative_layout);
        int textSize;
        int layoutPadding;
        int namePadding;
        int editHeight;
        if (zoomLevel != 1) {
            if (zoomLevel != 2) {
                if (zoomLevel != 3) {
                    textSize = 0;
                    layoutPadding = 0;
                    namePadding = 0;
                    editHeight = 0;
                } else {
                    textSize = CalculatorUtils.getScaledDimenLarge(mContext, 13.0F);
                    layoutPadding = CalculatorUtils.getScaledDimenLarge(mContext, 6.0F);
                    namePadding = CalculatorUtils.getScaledDimenLarge(mContext, 4.0F);
                    editHeight = CalculatorUtils.getScaledDimenLarge(mContext, 34.0F);
                }
            } else {
                textSize = CalculatorUtils.getScaledDimenMedium(mContext, 13.0F);
                layoutPadding = CalculatorUtils.getScaledDimenMedium(mContext, 6.0F);
                namePadding = CalculatorUtils.getScaledDimenMedium(mContext, 4.0F);
                editHeight = CalculatorUtils.getScaledDimenMedium(mContext, 32.0F);
            }
        } else {
            textSize = CalculatorUtils.getScaledDimenSmall(mContext, 12.0F);
            layoutPadding = CalculatorUtils.getScaledDimenSmall(mContext, 4.0F);
            namePadding = CalculatorUtils.getScaledDimenSmall(mContext, 4.0F);
            editHeight = CalculatorUtils.getScaledDimenSmall(mContext, 30.0F);
        }
        // Vertical padding of both boxes is applied before the null check, so the boxes resize
        // even when the name views are not bound.
        srcRelativeLayout.setPadding(srcRelativeLayout.getPaddingStart(), layoutPadding,
                srcRelativeLayout.getPaddingEnd(), layoutPadding);
        dstRelativeLayout.setPadding(dstRelativeLayout.getPaddingStart(), layoutPadding,
                dstRelativeLayout.getPaddingEnd(), layoutPadding);
        // Name views come from findDisplayViews; without them the remaining sizes have nothing to
        // apply to.
        if (mSrcNameText == null) {
            return;
        }
        View srcNameLayout = mSrcNameLayout;
        if (srcNameLayout != null && mDstNameLayout != null) {
            srcNameLayout.setPadding(srcNameLayout.getPaddingStart(), namePadding, mSrcNameLayout.getPaddingEnd(),
                    namePadding);
            View dstNameLayout = mDstNameLayout;
            dstNameLayout.setPadding(dstNameLayout.getPaddingStart(), namePadding, mDstNameLayout.getPaddingEnd(),
                    namePadding);
        }
        TextView srcNameText = mSrcNameText;
        // The text size in pixels doubles as the square size of the arrow icons and location flags
        // so they match the text height.
        float size = textSize;
        srcNameText.setTextSize(0, size);
        mDstNameText.setTextSize(0, size);
        ViewGroup.MarginLayoutParams srcNextParams = (ViewGroup.MarginLayoutParams) mSrcNextIcon.getLayoutParams();
        srcNextParams.height = textSize;
        srcNextParams.width = textSize;
        mSrcNextIcon.setLayoutParams(srcNextParams);
        ViewGroup.MarginLayoutParams dstNextParams = (ViewGroup.MarginLayoutParams) mDstNextIcon.getLayoutParams();
        dstNextParams.height = textSize;
        dstNextParams.width = textSize;
        mDstNextIcon.setLayoutParams(dstNextParams);
        ViewGroup.MarginLayoutParams dstFlagParams = (ViewGroup.MarginLayoutParams) mDstLocationFlag.getLayoutParams();
        dstFlagParams.height = textSize;
        dstFlagParams.width = textSize;
        mDstLocationFlag.setLayoutParams(dstFlagParams);
        ViewGroup.MarginLayoutParams srcFlagParams = (ViewGroup.MarginLayoutParams) mSrcLocationFlag.getLayoutParams();
        srcFlagParams.height = textSize;
        srcFlagParams.width = textSize;
        mSrcLocationFlag.setLayoutParams(srcFlagParams);
        // Only the height of the amount fields changes; their width stays as laid out.
        ViewGroup.MarginLayoutParams srcEditParams = (ViewGroup.MarginLayoutParams) mSrcEditText.getLayoutParams();
        srcEditParams.height = editHeight;
        mSrcEditText.setLayoutParams(srcEditParams);
        ViewGroup.MarginLayoutParams dstEditParams = (ViewGroup.MarginLayoutParams) mDstEditText.getLayoutParams();
        dstEditParams.height = editHeight;
        mDstEditText.setLayoutParams(dstEditParams);
    }

    /**
     * Shows the toolbar and, once the menu exists, hides the seek bar, shows the transparency item
     * only when the setting enables it and reapplies the window alpha.
     */
    private void showToolbar() {
        View toolbar = mToolbar;
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (mTransparencyMenuItem == null) {
            return;
        }
        mSeekBarLayout.setVisibility(View.GONE);
        mTransparencyMenuItem.setVisible(ZoomTransparencySettings.isZoomTransparencyEnabled(this));
        updateWindowAlpha();
    }

    /**
     * Cancels the previous copy toast so rapid copies replace it instead of queueing, and keeps
     * the new one so the next copy can cancel it.
     */
    private void showCopyToast() {
        Toast toast = mCopyToast;
        if (toast != null) {
            toast.cancel();
        }
        mCopyToast = CalculatorUtils.makeStyledToast(mContext, mResources.getString(R.string.result_had_been_copy));
    }

    /**
     * Setting the field to null makes repeated calls skip the unregister.
     */
    private void unregisterZoomObserver() {
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mZoomWindowObserver);
            mZoomWindowObserver = null;
        }
    }

    /**
     * Makes the view focusable before requesting focus, because initEditViews can leave the
     * non-driving field unfocusable.
     */
    private void requestFocusIfNeeded(View view) {
        if (!view.hasFocus()) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    /**
     * Writes the MCC to default_mcc_name, where mccChanged and loadSavedMcc read it on the next
     * launch. Names, tip text, inputs and focus go to exchange_rate_sp only when both names are
     * non-empty, and inputs only when both fields are non-empty. commit writes synchronously, so a
     * rebuild or refreshRateData that reads right afterwards sees the new values.
     */
    private void saveStates() {
        LogUtils.debug(TAG, "saveStates");
        Context context = mContext;
        if (context != null && mExchangeRateSp != null) {
            SharedPreferences.Editor mccEditor = context.getSharedPreferences("default_mcc_name", 0).edit();
            mccEditor.putString("default_mcc", mDefaultMcc);
            mccEditor.commit();
            LogUtils.debug(TAG, "saveStates  DEFAULT_MCC");
            Currency currency = mCurrencySrc;
            if (currency != null && mCurrencyDst != null) {
                String srcName = currency.getCurrencyName();
                String dstName = mCurrencyDst.getCurrencyName();
                if (!TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(dstName)) {
                    SharedPreferences.Editor editor = mExchangeRateSp.edit();
                    editor.putString("currency_name_src_key", srcName);
                    editor.putString("currency_name_dst_key", dstName);
                    TextView rateText = mRateUpdateText;
                    if (rateText != null) {
                        editor.putString("currency_rate_update_time_key", rateText.getText().toString());
                    }
                    EditText srcEdit = mSrcEditText;
                    if (srcEdit != null && mDstEditText != null) {
                        // toPlainNumber strips display formatting so the stored value can be
                        // turned back into display text by toDisplayFormat.
                        String srcInput = ColorDisplay.toPlainNumber(srcEdit.getText().toString());
                        String dstInput = ColorDisplay.toPlainNumber(mDstEditText.getText().toString());
                        if (!TextUtils.isEmpty(srcInput) && !TextUtils.isEmpty(dstInput)) {
                            editor.putString("currency_edit_src_key", srcInput);
                            editor.putString("currency_edit_dst_key", dstInput);
                            editor.putBoolean("currency_edit_focus_src_key", mEditFocusSrc);
                            editor.putBoolean("currency_edit_focus_dst_key", mEditFocusDst);
                        }
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Sizes and wires the clear, delete and sign key images. In a zoom window the clear and delete
     * images become squares of the scaled key size (delete 2dp shorter); a custom size applies the
     * passed values; otherwise the images are reset to their minimum dimensions. The touch frames
     * then mirror presses onto the real buttons.
     */
    private void initZoomButtons(int clearHeight, int clearWidth, int deleteHeight, int signHeight, int iconWidth,
            boolean customSize) {
        COUIButton clearButton = (COUIButton) findViewById(R.id.convert_clear);
        COUIButton zoomClearButton = (COUIButton) findViewById(R.id.convert_zoom_clear_img);
        COUIButton deleteButton = (COUIButton) findViewById(R.id.convert_delete);
        COUIButton zoomDeleteButton = (COUIButton) findViewById(R.id.convert_zoom_delete_img);
        COUIButton signButton = (COUIButton) findViewById(R.id.sign);
        COUIButton zoomSignButton = (COUIButton) findViewById(R.id.convert_zoom_sign_img);
        COUIButton zeroButton = (COUIButton) findViewById(R.id.digit_0);
        boolean zoomWindow = PrefsCache.isFlashCardZoom(mContext);
        int zoomLevel = PrefsCache.getAspectRatioType(mContext);
        // The zoom path skips resizing when getSizedDimen returns 0 or less for the current aspect
        // type.
        if (zoomWindow) {
            int keySize = CalculatorUtils.getSizedDimen(mContext, zoomLevel);
            if (keySize > 0) {
                int offset = mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_2dp);
                int iconSize = (int) (keySize * CalculatorUtils.sDefaultScale);
                setZoomButtonSize(zoomClearButton, true, iconSize, iconSize);
                setZoomButtonSize(zoomDeleteButton, true, iconSize - offset, iconSize);
            }
        } else if (customSize) {
            FrameLayout.LayoutParams clearParams = (FrameLayout.LayoutParams) zoomClearButton.getLayoutParams();
            FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) zoomDeleteButton.getLayoutParams();
            FrameLayout.LayoutParams signParams = (FrameLayout.LayoutParams) zoomSignButton.getLayoutParams();
            clearParams.height = clearHeight;
            clearParams.width = clearWidth;
            deleteParams.height = deleteHeight;
            deleteParams.width = iconWidth;
            signParams.height = signHeight;
            signParams.width = iconWidth;
            zoomClearButton.setLayoutParams(clearParams);
            zoomDeleteButton.setLayoutParams(deleteParams);
            zoomSignButton.setLayoutParams(signParams);
        } else if (signHeight != 0) {
            resetZoomButtonSize(zoomClearButton, false);
            resetZoomButtonSize(zoomDeleteButton, false);
            resetZoomButtonSize(zoomSignButton, false);
        }
        InterceptFrameLayout clearFrame = (InterceptFrameLayout) findViewById(R.id.frameLayout_convert_clear);
        InterceptFrameLayout deleteFrame = (InterceptFrameLayout) findViewById(R.id.frameLayout_convert_zoom_delete);
        clearFrame.setOnClickListener(mKeyListener);
        deleteFrame.setOnClickListener(mKeyListener);
        zoomClearButton.setOnClickListener(mKeyListener);
        zoomDeleteButton.setOnClickListener(mKeyListener);
        // Each touch on the frame is replayed on the linked button with the frame's moveDown state
        // so the button draws its pressed state; returning false lets the frame's own click
        // listener still fire.
        clearFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                clearButton.setMoveDown(clearFrame.getMoveDown());
                clearButton.onTouchEvent(event);
                return false;
            }
        });
        deleteFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                deleteButton.setMoveDown(deleteFrame.getMoveDown());
                deleteButton.onTouchEvent(event);
                return false;
            }
        });
        // Key-up feedback is turned off on the zoom images and each real button is associated with
        // its zoom image.
        zoomClearButton.setKeyUpFeedback(false);
        zoomDeleteButton.setKeyUpFeedback(false);
        zoomSignButton.setKeyUpFeedback(false);
        clearButton.setAssociationView(zoomClearButton);
        deleteButton.setAssociationView(zoomDeleteButton);
        signButton.setAssociationView(zoomSignButton);
    }

    /**
     * Adds rounded corners to the two currency boxes and the swap button and ripples to the name
     * rows; every lookup is null-checked because each layout variant contains a different subset.
     */
    private void initPressFeedback(LinearLayout layout, int startDimen, int endDimen) {
        View dstRelativeLayout = layout.findViewById(R.id.currency_name_dst_relative_layout);
        View convertLayout = layout.findViewById(R.id.convert_layout);
        View srcRelativeLayout = layout.findViewById(R.id.currency_name_src_relative_layout);
        if (dstRelativeLayout != null) {
            CalculatorUtils.applyRoundCorner(dstRelativeLayout, startDimen, endDimen, 0.99F);
        }
        if (convertLayout != null) {
            CalculatorUtils.applyRoundCorner(convertLayout, startDimen, endDimen, 0.99F);
        }
        if (srcRelativeLayout != null) {
            CalculatorUtils.applyRoundCorner(srcRelativeLayout, startDimen, endDimen, 0.99F);
        }
        View dstLinearLayout = layout.findViewById(R.id.currency_name_dst_linear_layout);
        if (dstLinearLayout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(dstLinearLayout, true);
        }
        View srcLinearLayout = layout.findViewById(R.id.currency_name_src_linear_layout);
        if (srcLinearLayout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(srcLinearLayout, true);
        }
    }

    /**
     * Groups as (stored time and no MCC change) or mFirstEnter: then GetDataTask reads provider
     * data. Otherwise only a log line runs and data arrives through the network request, whose
     * onSuccess reruns GetDataTask when onStart2 never fired.
     */
    private void startLoadData() {
        mRateTimeEmpty = TextUtils.isEmpty(getRateUpdateTime());
        if (!mRateTimeEmpty && !mMccChange || mFirstEnter) {
            new GetDataTask().execute();
        } else {
            LogUtils.debug(TAG, "mBounceLayout autoRefresh");
        }
    }

    /**
     * Fills a field with a dimmed placeholder: "100", or a permitted intent's srcCurrencyCount
     * with grouping when it is non-empty and not "0". Alpha 0.13 marks it as a hint until focus
     * changes it. The text size then depends on the window.
     */
    private void initDefaultEditText(EditText text) {
        LogUtils.debug(TAG, "initDefaultEditText");
        Intent intent = getIntent();
        boolean permitted = isPermitted(intent);
        String defaultText = "100";
        if (permitted) {
            try {
                if (intent.hasExtra("srcCurrencyCount")) {
                    String count = intent.getStringExtra("srcCurrencyCount");
                    if (!TextUtils.isEmpty(count) && !"0".equals(count) && mSrcEditText != null) {
                        defaultText = ColorDisplay.formatWithGrouping(count);
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, e.toString());
            }
        }
        text.setText(defaultText);
        text.setTextColor(getNormalTextColor());
        text.setAlpha(0.13F);
        int[] screenSize = LayoutUtils.resolveScreenSize(mContext, false);
        int height = screenSize[1];
        int displayMode = PrefsCache.getWindowModeType(mContext);
        // Display mode 6 subtracts the cutout size before the low-height test; below 460dp the
        // multi-window size is used.
        int availableHeight = displayMode == 6 ? height - CalculatorUtils.getCutoutSize() : height;
        boolean lowHeight = DensityUtils.pxToDp(mContext, availableHeight) < 460;
        boolean zoomWindow = PrefsCache.isFlashCardZoom(mContext);
        int zoomLevel = PrefsCache.getAspectRatioType(mContext);
        // Zoom windows other than level 3 keep the size set by their layout.
        if (zoomWindow && zoomLevel != 3) {
            return;
        }
        // Layouts that do not fit and are not low use TD18, except zoom windows narrower than 520
        // whose keyboard dimensions have three entries, which use 18dp.
        if (!LayoutUtils.fitsLayout(mContext, screenSize, displayMode, true) && !lowHeight) {
            if (zoomWindow) {
                double[] windowSize = PrefsCache.getKeyboardDimensions(mContext);
                if (windowSize.length == 3 && windowSize[1] < 520.0) {
                    text.setTextSize(0, mResources.getDimensionPixelSize(R.dimen.dimens_18dp));
                    return;
                }
            }
            text.setTextSize(0, mResources.getDimensionPixelSize(R.dimen.TD18));
        } else {
            text.setTextSize(0, mResources.getDimensionPixelSize(R.dimen.multi_currency_name_src_display));
        }
    }

    /**
     * Reads the zoom level and keyboard dimensions and hands element 1 to adjustZoomLayout.
     */
    private void adjustZoomViews() {
        int zoomLevel = PrefsCache.getAspectRatioType(mContext);
        double[] windowSize = PrefsCache.getKeyboardDimensions(mContext);
        adjustZoomLayout(mRateContent, windowSize[1], zoomLevel);
    }

    /**
     * customSize false ignores the passed sizes and uses the minimum image dimensions.
     */
    private void setZoomButtonSize(COUIButton button, boolean customSize, int height, int width) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if (!customSize) {
            layoutParams.height = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min);
            layoutParams.width = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min);
        } else {
            layoutParams.height = height;
            layoutParams.width = width;
        }
        button.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the keyboard grid on expanded folds and tablets, then binds keys and shows the
     * locale's decimal separator. Zoom type 4 in landscape gets the medium height, wide fold
     * screens the maximum and the rest the fold height.
     */
    private void initKeyboard() {
        ConvertGrid grid = (ConvertGrid) findViewById(R.id.input_land);
        boolean foldExpanded = PrefsCache.isLargeScreenFolded(mContext);
        if (foldExpanded || PrefsCache.isTabletType(mContext)) {
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            if (PrefsCache.getZoomType(mContext) == 4 && getResources().getConfiguration().orientation == 2) {
                layoutParams.height = getResources()
                        .getDimensionPixelSize(R.dimen.oslo_multi_medium_keyboard_height);
            } else if (CalculatorUtils.isWideFoldScreen(mContext, foldExpanded)) {
                layoutParams.height = getResources()
                        .getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height);
            } else {
                layoutParams.height = getResources()
                        .getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height);
            }
            // Without gesture navigation on an expanded fold, the grid loses 16dp and gets
            // table_scroll_bottom as bottom padding to clear the navigation bar.
            if (!PrefsCache.isGestureNavigation() && foldExpanded) {
                layoutParams.height -= getResources().getDimensionPixelOffset(R.dimen.dimens_16dp);
                grid.setPaddingAndCache(getResources()
                        .getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start), 0,
                        getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                        getResources().getDimensionPixelSize(R.dimen.table_scroll_bottom));
            } else {
                int displayMode = PrefsCache.getWindowModeType(mContext);
                // Padding is skipped for display modes 3 and 4 and for mode 1 on a folded
                // landscape screen with button navigation; every other case gets the fold
                // paddings.
                if ((displayMode != 1 || !PrefsCache.isFoldedLandscape(mContext) || PrefsCache.isGestureNavigation())
                        && displayMode != 3 && displayMode != 4) {
                    grid.setPaddingAndCache(getResources()
                            .getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start), 0,
                            getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                            getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_bottom));
                }
            }
            grid.setLayoutParams(layoutParams);
        }
        CalculatorUtils.initKeyboard(grid, mKeyListener, mContext, true);
        ((TextView) findViewById(R.id.dec_point)).setText(DecimalSeparator.getDecimalSeparator());
    }

    /**
     * Takes the first SIM MCC that is non-empty and not "0", slot 0 before slot 1, and otherwise
     * falls back to the saved MCC with mHasSimMcc false. The location currency name is then looked
     * up on a pool thread when unknown, so it may still be empty when this returns.
     */
    public final void initMcc(Context context) {
        String simMcc = CalculatorUtils.getMccChange(0);
        String secondSimMcc = CalculatorUtils.getMccChange(1);
        if (!TextUtils.isEmpty(simMcc) && !simMcc.equals("0")) {
            mDefaultMcc = simMcc;
            mHasSimMcc = true;
        } else if (!TextUtils.isEmpty(secondSimMcc) && !secondSimMcc.equals("0")) {
            mDefaultMcc = secondSimMcc;
            mHasSimMcc = true;
        } else {
            mHasSimMcc = false;
            loadSavedMcc(context);
        }
        if (TextUtils.isEmpty(mLocationCurrencyName)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Currency currency = CurrencyQuery.queryCurrency(mDefaultMcc, mContext, mLanguage);
                    mLocationCurrencyName = currency.getCurrencyName();
                }
            });
        }
    }

    /**
     * Runs only when the network is up (otherwise the network error view applies) and the service
     * error view is not already showing. Content becomes INVISIBLE so it keeps its layout space,
     * and any open currency panel closes.
     */
    public final void showServiceError() {
        if (NetworkUtils.isNetworkAvailable(this) && mServiceErrorView.getVisibility() != View.VISIBLE) {
            mServiceErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mNetworkErrorView.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.INVISIBLE);
            mRateUpdateText.setText(R.string.service_error);
            dismissBottomSheet();
        }
    }

    /**
     * Every caller in this class passes base 1.0; upDateInputBoxView treats the result "ERROR!" as
     * an input that needs trimming.
     */
    public final String calculateRate(String input, double rate, double base) {
        return StatisticsUtils.convertRate(input, rate, base, true);
    }

    /**
     * False until initRefreshView creates the refresh view; the long-press copy handlers refuse to
     * copy while it reports true.
     */
    public boolean isMovingOrRefreshing() {
        PullRefreshView refreshView = mPullRefreshView;
        if (refreshView != null) {
            return refreshView.isMovingOrRefreshing();
        }
        return false;
    }

    /**
     * Inflates one of three header stubs: the smaller one when the layout fits and mode is not 8,
     * the portrait one when the height is below 490dp (after the cutout in mode 6), else the
     * maximum one. A null stub means it was already inflated and replaced, so the method returns
     * without reapplying feedback.
     */
    public void inflateMultiHeader(int[] screenSize, int displayMode) {
        int height = screenSize[1];
        if (displayMode == 6) {
            height -= CalculatorUtils.getCutoutSize();
        }
        boolean splitMode;
        if (displayMode == 8) {
            splitMode = true;
        } else {
            splitMode = false;
        }
        if (LayoutUtils.fitsLayout(this, screenSize, displayMode, true) && !splitMode) {
            ViewStub stub = (ViewStub) findViewById(R.id.multi_smaller_refresh_list_header);
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            initPressFeedback(mRateContent, R.dimen.dimens_12dp, R.dimen.dimens_12dp);
        } else if (DensityUtils.pxToDp(this, height) < 490) {
            ViewStub stub = (ViewStub) findViewById(R.id.multi_port_refresh_list_header);
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            initPressFeedback(mRateContent, R.dimen.dimens_12dp, R.dimen.dimens_12dp);
            // In mode 8 the portrait header gets a 12dp top margin.
            if (splitMode) {
                mRefreshListHeader = (ConstraintLayout) findViewById(R.id.refresh_list_header);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshListHeader.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);
                mRefreshListHeader.setLayoutParams(layoutParams);
            }
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.multi_max_port_refresh_list_header);
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            initPressFeedback(mRateContent, R.dimen.dimens_12dp, R.dimen.dimens_12dp);
            // Mode 0 fixes both currency boxes at 93dp; mode 5 only adds the 12dp top margin.
            if (displayMode == 0) {
                View srcLayout = (LinearLayout) findViewById(R.id.currency_name_src_relative_layout);
                ViewGroup.MarginLayoutParams srcParams = (ConstraintLayout.LayoutParams) srcLayout.getLayoutParams();
                srcParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_93dp);
                srcLayout.setLayoutParams(srcParams);
                View dstLayout = (LinearLayout) findViewById(R.id.currency_name_dst_relative_layout);
                ViewGroup.MarginLayoutParams dstParams = (ConstraintLayout.LayoutParams) dstLayout.getLayoutParams();
                dstParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_93dp);
                dstLayout.setLayoutParams(dstParams);
            } else if (displayMode == 5) {
                mRefreshListHeader = (ConstraintLayout) findViewById(R.id.refresh_list_header);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRefreshListHeader.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);
                mRefreshListHeader.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Requires no zoom window, no multi-window, a fresh create, SDK 33 or above, the domestic
     * state, no children mode and no pending privacy dialog. With increaseCardHintCount adding one
     * per call, the stored count qualifies while it is 0, 1 or 2.
     */
    public final boolean shouldShowCardHint() {
        return !PrefsCache.isFlashCardZoom(this) && !isInMultiWindowMode() && mIsFirstCreate
                && CalculatorUtils.isSdkAtLeast(33) && FeatureFlags.getDomesticState()
                && !FeatureFlags.isChildrenMode() && !CalculatorUtils.shouldShowPrivacyDialog(this)
                && getSharedPreferences("card_hint_name", 0).getInt("card_hint_key_time", 0) <= 2;
    }

    /**
     * apply writes asynchronously; the count is read back by shouldShowCardHint on a later create.
     */
    public final void increaseCardHintCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("card_hint_name", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("card_hint_key_time", sharedPreferences.getInt("card_hint_key_time", 0) + 1);
        editor.apply();
    }

    /**
     * The ternary groups as (needShowTips or action not one of the three) ? false : true, so the
     * result is true only when no first-enter tips are pending and the action is one of the three
     * listed. Example: outside the domestic state with the VIEW action it is true; with any other
     * action it is false; in the domestic state before the tips are accepted it is false for every
     * action.
     */
    public final boolean isPermitted(Intent intent) {
        boolean domestic = FeatureFlags.getDomesticState();
        boolean permitted = true;
        boolean needShowTips;
        if (domestic) {
            needShowTips = PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", true);
        } else {
            needShowTips = false;
        }
        String action = intent.getAction();
        LogUtils.debug(TAG, "  isPermit = " + needShowTips + "   action = " + action);
        return needShowTips || !"oplus.intent.action.EXCHANGE_RATE".equals(action)
                && !"android.intent.action.VIEW".equals(action)
                && !"coloros.intent.action.EXCHANGE_RATE".equals(action) ? false : permitted;
    }

    /**
     * Marks the currency for the location flag when its name matches the location currency;
     * mccChangedItem may start an asynchronous lookup first.
     */
    public final void changeCurrencyLocation(Currency currency) {
        LogUtils.debug(TAG, "changeCurrencyLocation");
        if (currency != null) {
            if (mccChangedItem(currency)) {
                currency.setShowLocation(true);
            } else {
                currency.setShowLocation(false);
            }
            LogUtils.debug(TAG, "changeCurrencyLocation  " + currency.toString());
        }
    }

    /**
     * Closes the sheet of a restored panel and consumes the menu click.
     */
    public final boolean onRestoredPanelItemClick(MenuItem item) {
        COUIBottomSheetDialogFragment dialog = mBottomSheetDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * Shrinks the red dot with its scale animation, then retries the refresh.
     */
    public final void onRefreshIconClick(View view) {
        COUIRedDotFrameLayout layout = mRedDotLayout;
        if (layout != null && layout.getRedDotView() != null) {
            mRedDotLayout.getRedDotView().executeScaleAnim(false);
        }
        retryRefresh();
    }

    /**
     * Called from onResume and after every rebuild: with a network it hides the error view,
     * reloads first-entry state and may send the card hint request; without one it shows the
     * network error and its tip.
     */
    public final void checkNetworkAndRestore() {
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        LogUtils.debug(TAG, "checkNetworkAndRestore hasNetWork  " + hasNetwork);
        if (hasNetwork) {
            mNetworkErrorView.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            loadFirstEntryState();
            requestCardHint();
        } else {
            showNetworkError();
            mRateUpdateText.setText(getResources().getText(R.string.no_network_connect));
        }
    }

    public final void onSnackBarAction(View view) {
        NetworkUtils.showWirelessSettings(mContext);
    }

    /**
     * Creates the tips gate once; if init returns false nothing else runs, and mConvertLayout
     * stays hidden as inflateView left it until the tips callback shows it. When the gate is not
     * showing, the layout appears and an update check may run.
     */
    public final void showStatementDialog() {
        if (mStatementDialog == null) {
            mSauUpdate = new SauUpdateManager.SauUpdateManagerBuilder(this, R.style.COUIAlertDialog_Center).build();
            mStatementDialog = new DispatchChecker(this, new DispatchChecker.FirstEnterTipsCallback() {
                @Override
                public void onEnterTips() {
                    // Storing false makes isPermitted able to return true, so the intent can be
                    // parsed at the end of this callback.
                    PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.FALSE);
                    mConvertLayout.setVisibility(View.VISIBLE);
                    refreshData();
                    requestCardHint();
                    // Below SDK 34 with the overlay permission granted the float window is shown
                    // at once; otherwise permission is requested and the state becomes 2.
                    if (mFloatWindowState == 1) {
                        if (!CalculatorUtils.isSdk34OrAbove()
                                && FloatPermissionManager.getInstance().hasPermission(ExchangeRateActivity.this)) {
                            FloatWindowServiceController.getInstance()
                                    .showFloatWindow(mContext, isInMultiWindowMode());
                            mFloatWindowState = 0;
                        } else {
                            FloatPermissionManager.getInstance().requestPermission(ExchangeRateActivity.this);
                            mFloatWindowState = 2;
                        }
                    }
                    if (mSauUpdate.shouldCheck()) {
                        mSauUpdate.checkUpdate();
                        LogUtils.debug(TAG, "mSauUpdate: check update");
                    }
                    // Intents with the EXCHANGE_RATE action were not parsed while the tips were
                    // pending, so they are applied now.
                    Intent intent = getIntent();
                    if ("oplus.intent.action.EXCHANGE_RATE".equals(intent.getAction())) {
                        parseIntent(intent);
                    }
                }
            });
            if (!mStatementDialog.init()) {
                return;
            }
        }
        if (!mStatementDialog.isShown()) {
            mConvertLayout.setVisibility(View.VISIBLE);
            SauUpdateManager sauUpdate = mSauUpdate;
            if (sauUpdate != null && sauUpdate.shouldCheck()) {
                mSauUpdate.checkUpdate();
                LogUtils.debug(TAG, "mSauUpdate: check update");
            }
        }
    }

    /**
     * Closes the current sheet and consumes the menu click.
     */
    public final boolean onPanelItemClick(MenuItem item) {
        COUIBottomSheetDialogFragment dialog = mBottomSheetDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * Swaps the visible labels at once, then on a pool thread re-queries both currencies by the
     * swapped names and reloads both rates. The UI step recomputes the non-driving field from the
     * driving one and refreshes location flags.
     */
    public final void swapCurrencies() {
        CharSequence srcText = mSrcNameText.getText();
        CharSequence dstText = mDstNameText.getText();
        mSrcNameText.setText(dstText);
        mDstNameText.setText(srcText);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The new source is queried with the old destination name and vice versa; the name
                // fields are only updated after both queries, so the second query still sees the
                // old source name.
                mCurrencySrc = CurrencyQuery.queryCurrencyByName(mCurrencyNameDst, mContext, mLanguage);
                mCurrencyDst = CurrencyQuery.queryCurrencyByName(mCurrencyNameSrc, mContext, mLanguage);
                mCurrencyNameSrc = mCurrencySrc.getCurrencyName();
                mCurrencyNameDst = mCurrencyDst.getCurrencyName();
                mRateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameSrc, mCurrencyNameDst);
                mRateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameDst, mCurrencyNameSrc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEditFocusSrc) {
                            String input = mSrcEditText.getText().toString();
                            String result = calculateRate(input, mRateSrcToDst, 1.0);
                            mDstEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(result));
                        } else {
                            String input = mDstEditText.getText().toString();
                            String result = calculateRate(input, mRateDstToSrc, 1.0);
                            mSrcEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(result));
                        }
                        changeCurrencyLocation(mCurrencySrc);
                        changeCurrencyLocation(mCurrencyDst);
                        updateLocationFlag(mCurrencySrc, mSrcLocationFlag, mSrcNameText);
                        updateLocationFlag(mCurrencyDst, mDstLocationFlag, mDstNameText);
                    }
                });
            }
        });
    }

    /**
     * Runs once per view tree. The root is pulled up by the refresh header height and the content
     * padded down by the same amount, so the header sits hidden above the content. Example: a 60
     * px header with 20 px top padding gives a top margin of -80 and a content top padding of 80.
     */
    public final void initRefreshView() {
        if (mRefreshViewInited) {
            return;
        }
        mRefreshViewInited = true;
        View rootView = (FrameLayout) findViewById(R.id.fl_root);
        mPullRefreshView = new PullRefreshView(mContext, null, 0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.COUI_header_default_height)
                + getResources().getDimensionPixelSize(R.dimen.COUI_pull_refresh_head_top_padding);
        layoutParams.topMargin = -headerHeight;
        ConstraintLayout refreshContent = (ConstraintLayout) findViewById(R.id.refresh_content);
        refreshContent.setPadding(0, headerHeight, 0, 0);
        refreshContent.setClipToPadding(false);
        // Zoom levels 1 and 2 drop that offset and use a 2dp top margin; other levels set side
        // margins by layout mode.
        if (PrefsCache.isFlashCardZoom(mContext)) {
            int zoomLevel = PrefsCache.getAspectRatioType(mContext);
            if (zoomLevel != 1 && zoomLevel != 2) {
                if (LayoutUtils.getLayoutMode(this) == 1) {
                    layoutParams.setMarginStart(getResources()
                            .getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
                    layoutParams.setMarginEnd(getResources()
                            .getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
                } else {
                    layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
                    layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
                }
            } else {
                refreshContent.setPadding(0, 0, 0, 0);
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimens_2dp), 0, 0);
            }
            rootView.setLayoutParams(layoutParams);
        }
        // Complements initContent, which sets up the keyboard when the flag is enabled.
        if (!FeatureFlags.getEnabledFlagState()) {
            initKeyboard();
        }
        mRefreshIcon.setOnClickListener(view -> onRefreshIconClick(view));
    }

    /**
     * In display mode 6 with no known cutout size, measures where the tab view lands after layout
     * and stores that as the cutout size. The listener removes itself on its first call, and a
     * non-zero position triggers a rebuild so layouts subtract it.
     */
    public final void observeTabViewLayout() {
        boolean tabTopUnknown = CalculatorUtils.getCutoutSize() <= 0;
        if (mTabView != null && PrefsCache.getWindowModeType(mContext) == 6 && tabTopUnknown) {
            mTabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    mTabView.getLocationOnScreen(location);
                    mTabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    CalculatorUtils.updateCutoutSize(mContext, location[1]);
                    if (location[1] != 0) {
                        recreateViews(true);
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread because it is reached from loader callbacks. It shows the offline
     * toast and tip, completes the refresh and stores the offline flag in server_data_off_line_sp.
     */
    public final void showServerOffline() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mResources.getString(R.string.server_data_off_line), Toast.LENGTH_LONG)
                            .show();
                    if (mRateUpdateText != null) {
                        mRateUpdateText.setText(R.string.server_data_off_line);
                    }
                    doRefreshCompleted();
                    SharedPreferences.Editor editor = mContext
                            .getSharedPreferences("server_data_off_line_sp", 0).edit();
                    editor.putBoolean("server_data_off_line_key", true);
                    editor.apply();
                }
            });
        }
    }

    /**
     * Does nothing when the loading overlay is already gone. Otherwise it resets every overlay to
     * the content view, closes the panel and, without a network, brings up the network error view.
     */
    public final void hideLoading() {
        if (mLoadingView.getVisibility() == View.GONE) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        mNetworkErrorView.setVisibility(View.GONE);
        mServiceErrorView.setVisibility(View.GONE);
        dismissBottomSheet();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
        }
    }

    /**
     * isAdded guards against dismissing a fragment that is not attached; the inner dialog is
     * dismissed before the fragment itself.
     */
    public final void dismissBottomSheet() {
        Fragment fragment = mBottomSheetDialog;
        if (fragment != null && fragment.isAdded() && !mBottomSheetDialog.isHidden()) {
            if (mBottomSheetDialog.getBottomSheetDialog() != null) {
                mBottomSheetDialog.getBottomSheetDialog().dismiss(false);
            }
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * True only when a saved MCC exists and differs from mDefaultMcc; with nothing saved yet
     * (first run) it returns false.
     */
    public final boolean mccChanged() {
        String savedMcc = mContext.getSharedPreferences("default_mcc_name", 0).getString("default_mcc", null);
        LogUtils.debug(TAG, "mccChanged()");
        if (!TextUtils.isEmpty(savedMcc) && !TextUtils.equals(mDefaultMcc, savedMcc)) {
            LogUtils.debug(TAG, "mMccChange: true");
            return true;
        }
        return false;
    }

    public final void dismissSnackBar() {
        COUISnackBar snackBar = mSnackBar;
        if (snackBar != null) {
            snackBar.dismiss();
        }
    }

    /**
     * Ensures an MCC and compares the current location currency name with the given currency. When
     * the location name is unknown, the comparison returns false now and a pool thread fills the
     * name, recomputes both flags and refreshes their views.
     */
    public final boolean mccChangedItem(Currency currency) {
        if (TextUtils.isEmpty(mDefaultMcc)) {
            initMcc(mContext);
        }
        if (TextUtils.isEmpty(mLocationCurrencyName)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Currency locationCurrency = CurrencyQuery.queryCurrency(mDefaultMcc, mContext, mLanguage);
                    mLocationCurrencyName = locationCurrency.getCurrencyName();
                    mCurrencySrc.setShowLocation(Objects.equals(currency.getCurrencyName(),
                            mCurrencySrc.getCurrencyName()));
                    mCurrencyDst.setShowLocation(Objects.equals(currency.getCurrencyName(),
                            mCurrencyDst.getCurrencyName()));
                    if (mRefreshListHeader == null) {
                        mRefreshListHeader = (ConstraintLayout) findViewById(R.id.refresh_list_header);
                    }
                    if (mSrcLocationFlag == null) {
                        mSrcLocationFlag = (ImageView) mRefreshListHeader.findViewById(R.id.flag_location_src);
                    }
                    if (mDstLocationFlag == null) {
                        mDstLocationFlag = (ImageView) mRefreshListHeader.findViewById(R.id.flag_location);
                    }
                    updateLocationFlag(mCurrencySrc, mSrcLocationFlag, mSrcNameText);
                    updateLocationFlag(mCurrencyDst, mDstLocationFlag, mDstNameText);
                }
            });
        }
        if (TextUtils.equals(mLocationCurrencyName, currency.getCurrencyName())) {
            LogUtils.debug(TAG, "mccChangedItem() show location IMG");
            return true;
        }
        return false;
    }

    /**
     * Hides the loading overlay and rewrites the tip with the stored time. The first completed
     * refresh with a visible refresh icon and a network stores isFirstTimeEntry false and shows
     * the red dot, so the dot appears only once.
     */
    public final void doRefreshCompleted() {
        hideLoading();
        Object[] args = {getRateUpdateTime()};
        String tip = String.format(mRateUpdateTip, args);
        mRateUpdateText.setText(tip);
        View refreshIcon = mRefreshIcon;
        boolean refreshIconShown;
        if (refreshIcon != null && refreshIcon.getVisibility() == View.VISIBLE
                && NetworkUtils.isNetworkAvailable(mContext)) {
            refreshIconShown = true;
        } else {
            refreshIconShown = false;
        }
        LogUtils.debug(TAG, "doRefreshCompleted()  mIsFirstEntry=" + mIsFirstEntry + "   isNotEmpty=" + refreshIconShown);
        if (mIsFirstEntry && refreshIconShown) {
            SharedPreferences.Editor editor = mFirstEntryPreferences.edit();
            editor.putBoolean("isFirstTimeEntry", false);
            editor.apply();
            mRedDotLayout.showReddot(1, "", getResources().getDimensionPixelOffset(R.dimen.dimens_16dp), 0);
            mIsFirstEntry = false;
        }
    }

    /**
     * Does nothing for false. It saves state and snapshots both fields on the caller thread, then
     * posts the rebuild so it runs after the current callback. The emptiness test runs after
     * initView, which reloads names from the values just saved.
     */
    public void recreateViews(boolean recreate) {
        if (recreate) {
            PrefsCache.clear(this);
            saveStates();
            EditText srcEdit = mSrcEditText;
            if (srcEdit != null && mDstEditText != null) {
                mSavedSrcText = ColorDisplay.toPlainNumber(srcEdit.getText().toString());
                mSavedDstText = ColorDisplay.toPlainNumber(mDstEditText.getText().toString());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRateContent.removeAllViews();
                    initView();
                    boolean currencyEmpty = TextUtils.isEmpty(mCurrencyNameSrc)
                            && TextUtils.isEmpty(mCurrencyNameDst);
                    initRefreshView();
                    if (currencyEmpty || mMccChange) {
                        startLoadData();
                    }
                    mNeedRecreate = false;
                    checkNetworkAndRestore();
                }
            });
        }
    }

    public final void editTextLoadData() {
        updateInputBox();
        LogUtils.debug(TAG, "editTextLoadData() notifyDataSetChanged");
    }

    /**
     * The refreshing text stays if sendRequest returns early; a later completion or error replaces
     * it.
     */
    public void refreshData() {
        mRateUpdateText.setText(mRefreshingText);
        sendRequest(this);
    }

    /**
     * Moves the field update to the UI thread for callbacks that may arrive on other threads, and
     * skips it once the activity is finishing.
     */
    public final void postEditTextLoadData() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editTextLoadData();
                }
            });
        }
    }

    /**
     * Reads a currency pair and an amount from the intent. A restored activity keeps its state and
     * only reapplies names. Otherwise it requires isPermitted, stores the intent for later
     * getIntent calls and reads either the card query parameters of the data URI or the extras.
     */
    public final void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (mRestored) {
            mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
            mCurrencyDst.setCurrencyName(mCurrencyNameDst);
            return;
        }
        Uri data = intent.getData();
        if (isPermitted(intent)) {
            setIntent(intent);
            String src = "";
            String order;
            String dst;
            String count;
            if (data != null) {
                // A card link clears mIsFirstCreate so updateInputBox keeps the focus flags set
                // below. Order "1" puts the amount into the destination field.
                if (!TextUtils.isEmpty(data.getQueryParameter("mCardId"))) {
                    mIsFirstCreate = false;
                    order = data.getQueryParameter("mCardCurrencyOrder");
                    count = data.getQueryParameter("mCardCurrencyNum");
                    src = data.getQueryParameter("mCardCurrencySRD");
                    dst = data.getQueryParameter("mCardCurrencyDST");
                    LogUtils.debug(TAG, "order = " + order + "   count = " + count + "  src = " + src + "  dst = " + dst);
                } else {
                    order = "0";
                    count = "";
                    dst = "";
                }
            } else {
                dst = "";
                String srcExtra = "";
                String countExtra = "";
                // Reading extras may throw; values read before the failure are kept and the rest
                // stay empty.
                try {
                    srcExtra = intent.hasExtra("srcCurrency") ? intent.getStringExtra("srcCurrency") : "";
                    if (intent.hasExtra("destCurrency")) {
                        dst = intent.getStringExtra("destCurrency");
                    } else {
                        dst = "";
                    }
                    if (intent.hasExtra("srcCurrencyCount")) {
                        countExtra = intent.getStringExtra("srcCurrencyCount");
                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, e.toString());
                }
                order = "0";
                count = countExtra;
                src = srcExtra;
            }
            // Names are only overridden when both sides are given, and then mMccChange is cleared
            // so GetDataTask keeps this pair instead of MCC defaults.
            if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(dst)) {
                mCurrencyNameSrc = src;
                mCurrencyNameDst = dst;
                mMccChange = false;
            }
            // An amount that is empty or "0" is ignored. Example: mCardCurrencyOrder=1 and
            // mCardCurrencyNum=50 put "50" into the destination field and make it drive
            // conversion.
            if (!TextUtils.isEmpty(count) && !"0".equals(count) && mSrcEditText != null) {
                int normalColor = getNormalTextColor();
                int primaryColor = getPrimaryColor();
                if (!TextUtils.isEmpty(order) && order.equals("1")) {
                    requestFocusIfNeeded(mDstEditText);
                    mDstEditText.setText(count);
                    mDstEditText.setTextColor(primaryColor);
                    mDstEditText.setTextColor(normalColor);
                    mEditFocusDst = true;
                    mEditFocusSrc = false;
                    mSavedDstText = count;
                } else {
                    requestFocusIfNeeded(mSrcEditText);
                    mSrcEditText.setText(count);
                    mSavedSrcText = count;
                    mEditFocusDst = false;
                    mEditFocusSrc = true;
                }
            }
            mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
            mCurrencyDst.setCurrencyName(mCurrencyNameDst);
            LogUtils.debug(TAG, " data src =  " + src + " dst = " + dst + " count " + count);
        }
    }

    /**
     * Binds the toolbar, tab and tip views, sizes the tip for the window and ends with initFields.
     * Zoom level 1 uses the maximum tip size and margins, level 2 the minimum, other levels keep
     * TD05.
     */
    public final void initBaseViews() {
        mResources = getResources();
        mContext = this;
        mActivity = this;
        mConvertLayout = (LinearLayout) findViewById(R.id.layout_currency_convert);
        mToolbar = (COUIToolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.currency_exchange);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mTabView = findViewById(R.id.tabView);
        mRateTextSizeRes = R.dimen.TD05;
        TextView rateText = mRateUpdateText = (TextView) findViewById(R.id.rate_update_text_view);
        if (mIsZoomWindow) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rateText.getLayoutParams();
            int zoomLevel = PrefsCache.getAspectRatioType(mContext);
            if (zoomLevel != 1) {
                if (zoomLevel == 2) {
                    mRateTextSizeRes = R.dimen.land_zoom_refresh_text_min;
                    layoutParams.topMargin = mResources
                            .getDimensionPixelOffset(R.dimen.land_zoom_refresh_hint_margin_top_min);
                    layoutParams.bottomMargin = mResources
                            .getDimensionPixelOffset(R.dimen.land_zoom_refresh_hint_margin_bottom_min);
                }
            } else {
                mRateTextSizeRes = R.dimen.land_zoom_refresh_text_max;
                layoutParams.topMargin = mResources
                        .getDimensionPixelOffset(R.dimen.land_zoom_refresh_hint_margin_top_max);
                layoutParams.bottomMargin = mResources
                        .getDimensionPixelOffset(R.dimen.land_zoom_refresh_hint_margin_bottom_max);
            }
        }
        mRedDotLayout = (COUIRedDotFrameLayout) findViewById(R.id.coui_reddot_layout);
        int topPadding = CalculatorUtils.getStatusBarHeight(this)
                + getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
        int[] screenSize = LayoutUtils.resolveScreenSize(this, true);
        int displayMode = PrefsCache.getWindowModeType(this);
        LogUtils.debug(TAG, "mode=" + displayMode);
        // In a multi-window layout that fits, the tab bar is hidden and the content gets 8dp plus
        // up to 10dp scaled by the fold progress; for example, a progress of 0.5 adds 5dp.
        if (isInMultiWindowMode() && LayoutUtils.fitsLayout(this, screenSize, displayMode, true)) {
            mTabView.setVisibility(View.GONE);
            View contentView = (RelativeLayout) findViewById(R.id.content_rl);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            int offset = (int) (LayoutUtils.getFoldProgress(mContext)
                    * mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_10dp));
            layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_8dp) + offset;
            contentView.setLayoutParams(layoutParams);
            mRateTextSizeRes = R.dimen.dimens_10dp;
        } else {
            // Mode 7 keeps only the status bar height as tab top padding.
            if (displayMode == 7) {
                topPadding -= getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
            }
            mTabView.setVisibility(View.VISIBLE);
        }
        mTabView.setPadding(0, topPadding, 0, 0);
        initFields();
    }

    /**
     * Clears mFirstEnter so the next startLoadData depends on the stored time and MCC again. With
     * a network it refreshes; otherwise it shows a five-second snack bar linking to the wireless
     * settings.
     */
    public final void retryRefresh() {
        String message = getString(R.string.no_network_connect);
        String actionText = getString(R.string.setting);
        mFirstEnter = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            refreshData();
        } else {
            mRateUpdateText.setText(getResources().getText(R.string.no_network_connect));
            mNetworkSnackBar = COUISnackBar.make(getWindow().getDecorView(), message, 5000);
            mNetworkSnackBar.setOnAction(actionText, view -> onSnackBarAction(view));
            mNetworkSnackBar.show();
        }
    }

    /**
     * Creates the currency objects only when missing so they survive rebuilds, caches strings and
     * language, and makes a new key listener that initEditViews then binds.
     */
    public final void initFields() {
        Intent intent = getIntent();
        if (mCurrencySrc == null) {
            mCurrencySrc = new Currency();
        }
        if (mCurrencyDst == null) {
            mCurrencyDst = new Currency();
        }
        mRateUpdateTip = mResources.getString(R.string.rate_update_tip_india_new);
        mRefreshingText = mResources.getString(R.string.refreshing);
        mLanguage = CalculatorUtils.getLanguageCode(mContext);
        try {
            // A failure reading the extra is logged and treated as showing the menu.
            mHideMoreFunctionMenu = intent.getBooleanExtra("hide_more_function_menu", false);
        } catch (Exception e) {
            LogUtils.error(TAG, "eyescan " + e.getMessage());
            mHideMoreFunctionMenu = false;
        }
        mExchangeRateSp = getSharedPreferences("exchange_rate_sp", 0);
        mKeyListener = new CalculatorKeyListener();
    }

    /**
     * On a pool thread, re-queries both currencies by name, the MCC currency name and both rates,
     * then updates fields on the UI thread. On the caller thread, the first call sends a request:
     * to this activity when no update time is stored, otherwise to the quieter card callback.
     */
    public final void refreshRateData() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "refreshRateData thread run");
                mCurrencySrc = CurrencyQuery.queryCurrencyByName(mCurrencyNameSrc, mContext, mLanguage);
                mCurrencyDst = CurrencyQuery.queryCurrencyByName(mCurrencyNameDst, mContext, mLanguage);
                String srcInput = mExchangeRateSp.getString("currency_edit_src_key", "");
                String dstInput = mExchangeRateSp.getString("currency_edit_dst_key", "");
                boolean focusDst = mExchangeRateSp.getBoolean("currency_edit_focus_dst_key", false);
                boolean focusSrc = mExchangeRateSp.getBoolean("currency_edit_focus_src_key", false);
                if (CurrencyProviderHelper.hasCurrencyForMcc(mContext, mDefaultMcc)) {
                    Currency currency = CurrencyQuery.queryCurrency(mDefaultMcc, mContext, mLanguage);
                    mMccCurrencyName = currency.getCurrencyName();
                }
                // Rates are only re-read when both names are non-null; otherwise the previous
                // rates stay.
                if (mCurrencyNameSrc != null && mCurrencyNameDst != null) {
                    mRateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameSrc, mCurrencyNameDst);
                    mRateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameDst, mCurrencyNameSrc);
                }
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flagAndTranslationLoadData(srcInput, dstInput, focusSrc, focusDst);
                        }
                    });
                }
                changeCurrencyLocation(mCurrencySrc);
                changeCurrencyLocation(mCurrencyDst);
            }
        });
        if (mCardDataCallback != null && !mFirstEnter) {
            mRateTimeEmpty = TextUtils.isEmpty(getRateUpdateTime());
            if (mRateTimeEmpty) {
                sendRequest(this);
            } else {
                sendRequest(mCardDataCallback);
            }
            mFirstEnter = true;
        }
    }

    /**
     * The saved inputs and focus values are accepted but only updateInputBox runs, which works
     * from the current fields and flags.
     */
    public final void flagAndTranslationLoadData(String srcInput, String dstInput, boolean focusSrc,
            boolean focusDst) {
        updateInputBox();
        LogUtils.debug(TAG, "flagAndTranslationLoadData notifyDataSetChanged");
    }

    /**
     * The flag is set even when the receiver field is null, so a later unregister can run; on an
     * exception it stays false and the next onStart tries again.
     */
    public final void registerNetworkReceiver() {
        if (!mReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                BroadcastReceiver receiver = mNetworkReceiver;
                if (receiver != null) {
                    registerReceiver(receiver, filter, 4);
                }
                mReceiverRegistered = true;
            } catch (Exception e) {
                LogUtils.warning(TAG, "onStart registerReceiver exception =" + e.toString());
            }
        }
    }

    /**
     * The theme attribute is used while a context is available; black is the fallback.
     */
    public final int getNormalTextColor() {
        Context context = mContext;
        if (context != null) {
            return COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral);
        }
        return mResources.getColor(R.color.black);
    }

    /**
     * Defaults to true when the intent or the extra is missing or the extra cannot be read.
     */
    public final boolean isFromBreeno() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                return intent.getBooleanExtra("isFromBreeno", true);
            } catch (Exception e) {
                LogUtils.error(TAG, "IsFromBreeno error" + e.getMessage());
                return true;
            }
        }
        return true;
    }

    /**
     * Theme primary colour marks the driving field; the resource colour is the fallback without a
     * context.
     */
    public final int getPrimaryColor() {
        Context context = mContext;
        if (context != null) {
            return COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary);
        }
        return mResources.getColor(R.color.calculator_primary_color);
    }

    public void resetEditFocus() {
        mEditFocusSrc = false;
        mEditFocusDst = false;
        LogUtils.debug(TAG, "resetEditFocus");
    }

    /**
     * Without a stored millisecond time, returns the stored string unless it is still the
     * "xxxx-xx-xx" placeholder, which yields "". With a millisecond time it returns "" until a
     * translation version is stored, then the formatted date. Example: millis set but version -1
     * gives "".
     */
    public final String getRateUpdateTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("convert_version_record", 0);
        String updateTime = sharedPreferences.getString("rate_update_time", "xxxx-xx-xx");
        long updateTimeMillis = sharedPreferences.getLong("rate_update_time2", 0L);
        if (updateTimeMillis == 0L) {
            if (!TextUtils.equals(updateTime, "xxxx-xx-xx")) {
                return updateTime;
            }
            return "";
        }
        if (sharedPreferences.getInt("currency_info_translation_version", -1) == -1) {
            return "";
        }
        return CalculatorUtils.formatDate(updateTimeMillis, mContext);
    }

    /**
     * Returns the request flags to their idle state once a request's outcome has been shown.
     */
    public final void resetRequestState() {
        mRequestStarted = false;
        mErrorPending = false;
        mLoadFinished = false;
        mErrorMessage = null;
    }

    /**
     * Long-pressing a field copies its displayed text, grouping included, to the clipboard and
     * consumes the press. Copying is refused while the refresh view moves or refreshes. Click
     * listeners are set up afterwards.
     */
    public final void initLongClickListeners() {
        mSrcEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isMovingOrRefreshing()) {
                    LogUtils.debug(TAG, "moving or refreshing...");
                    return false;
                }
                String input = mSrcEditText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("rate_clip_label", input));
                    showCopyToast();
                }
                return true;
            }
        });
        mDstEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isMovingOrRefreshing()) {
                    LogUtils.debug(TAG, "moving or refreshing...");
                    return false;
                }
                String input = mDstEditText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("rate_clip_label", input));
                    showCopyToast();
                }
                return true;
            }
        });
        initClickListeners();
    }

    /**
     * Records the new metrics so an identical later configuration is skipped, saves state and
     * snapshots both fields, then posts the same rebuild as recreateViews, except that
     * mNeedRecreate is left unchanged.
     */
    public final void handleConfigChange(Configuration configuration) {
        saveStates();
        mScreenHeightDp = configuration.screenHeightDp;
        mScreenWidthDp = configuration.screenWidthDp;
        mFontScale = configuration.fontScale;
        mDensityDpi = configuration.densityDpi;
        EditText srcEdit = mSrcEditText;
        if (srcEdit != null && mDstEditText != null) {
            mSavedSrcText = ColorDisplay.toPlainNumber(srcEdit.getText().toString());
            mSavedDstText = ColorDisplay.toPlainNumber(mDstEditText.getText().toString());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PrefsCache.clear(mContext);
                mRateContent.removeAllViews();
                initView();
                boolean currencyEmpty = TextUtils.isEmpty(mCurrencyNameSrc) && TextUtils.isEmpty(mCurrencyNameDst);
                initRefreshView();
                if (currencyEmpty || mMccChange) {
                    startLoadData();
                }
                checkNetworkAndRestore();
            }
        });
    }

    /**
     * Key-down events are routed to matching keypad buttons, with this activity as fallback;
     * handleKeyEvent calls the superclass directly so the fallback does not re-enter this
     * override. Other actions go straight to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return KeyDispatchUtils.dispatchKeyToButtonWithOps(2, event, this, mKeyListener, this);
        }
        LogUtils.debug(TAG, "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * Index 0 opens the panel for the source and 1 for the destination; both the swap layout and
     * its button swap currencies.
     */
    public final void initClickListeners() {
        mSrcNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseCurrencyPanel(0);
            }
        });
        mDstNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseCurrencyPanel(1);
            }
        });
        mConvertButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapCurrencies();
            }
        });
        mConvertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapCurrencies();
            }
        });
        mNetworkErrorView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.showWirelessSettings(mContext);
            }
        });
        mRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryRefresh();
            }
        });
    }

    /**
     * Hides the converter until the tips gate shows it, refreshes rates when a name is known and
     * the MCC is unchanged, sets the tip and spacing, and applies fold and tablet paddings.
     */
    public final void inflateView() {
        mConvertLayout.setVisibility(View.INVISIBLE);
        LogUtils.debug(TAG, "inflateView.setAdapter");
        // Groups as (either name non-empty) and not mMccChange; with both names empty GetDataTask
        // picks defaults instead.
        if ((!TextUtils.isEmpty(mCurrencyNameSrc) || !TextUtils.isEmpty(mCurrencyNameDst)) && !mMccChange) {
            refreshRateData();
        }
        Object[] args = new Object[1];
        String updateTime = getRateUpdateTime();
        args[0] = updateTime;
        String tip = String.format(mRateUpdateTip, args);
        // With no stored time the tip goes through updateRateTip so the network state decides what
        // shows.
        if (TextUtils.isEmpty(updateTime)) {
            updateRateTip(tip);
        } else {
            mRateUpdateText.setText(tip);
        }
        CalculatorUtils.setAutoTextSize(mRateUpdateText, mContext, mRateTextSizeRes, 2);
        if (!isInMultiWindowMode()) {
            int topMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);
            if (PrefsCache.isFlashCardZoom(this)) {
                int zoomLevel = PrefsCache.getAspectRatioType(this);
                if (zoomLevel == 1 || zoomLevel == 2) {
                    topMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_3dp);
                }
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRefreshListHeader
                    .getLayoutParams();
            layoutParams.topMargin = topMargin;
            mRefreshListHeader.setLayoutParams(layoutParams);
        }
        // Header views are bound again here because initEditViews uses them right after this
        // method returns.
        findDisplayViews();
        if (PrefsCache.isLargeScreenFolded(mContext) || PrefsCache.isTabletType(mContext)) {
            mSrcNameText.setMaxWidth(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            mDstNameText.setMaxWidth(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            mDstRelativeLayout = (LinearLayout) mRefreshListHeader
                    .findViewById(R.id.currency_name_dst_relative_layout);
            mRefreshListHeader.setPadding(getResources()
                    .getDimensionPixelSize(R.dimen.fold_convert_display_padding_start), 0,
                    getResources().getDimensionPixelSize(R.dimen.fold_convert_display_padding_end), 0);
            mRateUpdateText.setPadding(0, getResources().getDimensionPixelSize(R.dimen.currency_tip_padding_top), 0,
                    getResources().getDimensionPixelSize(R.dimen.currency_fold_tip_padding_bottom));
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) mDstRelativeLayout
                    .getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.convert_fold_item_margin_top);
            mDstRelativeLayout.setLayoutParams(layoutParams);
        }
        if (PrefsCache.isTabletDevice() && isInMultiWindowMode()) {
            if (PrefsCache.getWindowModeType(mContext) == 3 && PrefsCache.getZoomType(mContext) == 2) {
                mRefreshListHeader.setPadding(getResources()
                        .getDimensionPixelSize(R.dimen.function_refresh_list_header_padding_horizontal), 0,
                        getResources().getDimensionPixelSize(R.dimen.function_refresh_list_header_padding_horizontal),
                        0);
            } else {
                mRefreshListHeader.setPadding(getResources()
                        .getDimensionPixelSize(R.dimen.fold_convert_display_padding_start), 0,
                        getResources().getDimensionPixelSize(R.dimen.fold_convert_display_padding_end), 0);
            }
        }
    }

    /**
     * Does nothing while the privacy dialog is pending in the domestic state, and shows the
     * network error view without a network. Otherwise it clears error views, closes the panel and
     * submits a request: type 4 with src and dst headers when both names are known, else type 1
     * without them.
     */
    public final void sendRequest(DataLoadListener callback) {
        if (CalculatorUtils.shouldShowPrivacyDialog(this) && FeatureFlags.getDomesticState()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        // Only the first request after a fresh create shows the loading overlay.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            showLoading();
        }
        hideErrorViews();
        dismissBottomSheet();
        String srcName = mCurrencySrc.getCurrencyName();
        String dstName = mCurrencyDst.getCurrencyName();
        DataRequest request;
        if (!TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(dstName)) {
            LogUtils.debug(TAG, "sendRequest src = " + srcName + " , DST = " + dstName);
            request = new DataRequest(mContext, 4, RequestConfig.getInstance().getRealTimeRateEndpoint(), callback);
            Map params = request.getHeaders();
            if (params != null) {
                params.put("src", srcName);
                params.put("dst", dstName);
            }
        } else {
            request = new DataRequest(mContext, 1, RequestConfig.getInstance().getExchangeRateUrl(), callback);
        }
        DataLoadEngine.getInstance().submit(request);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Every lookup is scoped to the header, so it must run after the header stub is inflated.
     * Movement methods are removed so the fields do not scroll or move a cursor on touch.
     */
    public final void findDisplayViews() {
        mSrcDisplay = (ColorDisplay) mRefreshListHeader.findViewById(R.id.currency_name_src_display);
        mDstDisplay = (ColorDisplay) mRefreshListHeader.findViewById(R.id.currency_name_dst_display);
        mSrcEditText = (ColorAdjustSizeEditText) mRefreshListHeader.findViewById(R.id.currency_name_src_edit_text);
        mDstEditText = (ColorAdjustSizeEditText) mRefreshListHeader.findViewById(R.id.currency_name_dst_edit_text);
        mSrcEditText.setMovementMethod(null);
        mDstEditText.setMovementMethod(null);
        mDstLocationFlag = (ImageView) mRefreshListHeader.findViewById(R.id.flag_location);
        mSrcLocationFlag = (ImageView) mRefreshListHeader.findViewById(R.id.flag_location_src);
        mSrcNameText = (TextView) mRefreshListHeader.findViewById(R.id.currency_src_currency_name);
        mDstNameText = (TextView) mRefreshListHeader.findViewById(R.id.currency_dst_currency_name);
        mSrcNameLayout = (LinearLayout) mRefreshListHeader.findViewById(R.id.currency_name_src_linear_layout);
        mDstNameLayout = (LinearLayout) mRefreshListHeader.findViewById(R.id.currency_name_dst_linear_layout);
        mSrcNextIcon = (ImageView) mRefreshListHeader.findViewById(R.id.currency_name_src_next);
        mDstNextIcon = (ImageView) mRefreshListHeader.findViewById(R.id.currency_name_dst_next);
        mConvertButtonLayout = (ConstraintLayout) mRefreshListHeader.findViewById(R.id.convert_layout);
        mConvertButton = (COUIButton) mRefreshListHeader.findViewById(R.id.convert_button);
    }

    /**
     * Creates the preferences once and reloads the flag each call, defaulting to true.
     */
    public final void loadFirstEntryState() {
        if (mFirstEntryPreferences == null) {
            mFirstEntryPreferences = getSharedPreferences("FirstEntryPreferences", 0);
        }
        mIsFirstEntry = mFirstEntryPreferences.getBoolean("isFirstTimeEntry", true);
    }

    /**
     * inflateView runs first because it binds the header views used below. One focus listener
     * serves both fields, the key listener starts on the source display, and saved snapshots are
     * written back in display format.
     */
    public final void initEditViews() {
        inflateView();
        mSrcDisplay.clear();
        mDstDisplay.clear();
        EditFocusChangeListener focusListener = new EditFocusChangeListener(mSrcDisplay, mDstDisplay, mSrcEditText,
                mDstEditText);
        mSrcEditText.setOnFocusChangeListener(focusListener);
        mDstEditText.setOnFocusChangeListener(focusListener);
        mDstEditText.clearFocus();
        mKeyListener.initWithDisplay(mContext, mSrcDisplay, false);
        initLongClickListeners();
        initEditTextWatcher(mSrcEditText, mDstEditText);
        mSrcDisplay.configureEditor();
        mDstDisplay.configureEditor();
        if (CalculatorUtils.isRtl()) {
            Drawable drawable = mContext.getDrawable(R.drawable.coui_btn_next_rtl);
            mSrcNextIcon.setImageDrawable(drawable);
            mDstNextIcon.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(mSavedSrcText)) {
            mSrcEditText.setText(ColorDisplay.toDisplayFormat(mSavedSrcText));
        }
        if (!TextUtils.isEmpty(mSavedDstText)) {
            mDstEditText.setText(ColorDisplay.toDisplayFormat(mSavedDstText));
        }
        // Both flags are false on a fresh create, so neither field takes focus until
        // requestFocusIfNeeded makes it focusable.
        mSrcEditText.setFocusable(mEditFocusSrc);
        mDstEditText.setFocusable(mEditFocusDst);
    }

    /**
     * On an expanded fold the window draws behind the navigation bar, the bar gets the background
     * colour and the content gets bottom padding equal to the bar height. Other devices fit system
     * windows again. SDK 33 and above use setDecorFitsSystemWindows, older ones
     * setSystemUiVisibility.
     */
    public final void setNavigationState() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (PrefsCache.isLargeScreenFolded(this)) {
            LogUtils.debug(TAG, "setNavigationState()");
            if (!CalculatorUtils.isSdk33OrAbove()) {
                window.getDecorView().setSystemUiVisibility(768);
            } else {
                window.setDecorFitsSystemWindows(false);
            }
            window.setNavigationBarColor(getResources().getColor(R.color.calculator_bg));
            ((ConstraintLayout) findViewById(R.id.refresh_content))
                    .setPadding(0, 0, 0, PrefsCache.getNavigationBarHeight());
        } else if (!CalculatorUtils.isSdk33OrAbove()) {
            window.getDecorView().setSystemUiVisibility(0);
        } else {
            window.setDecorFitsSystemWindows(true);
        }
    }

    /**
     * Handles load types 1, 2 and 4. mLoadFinished is set before anything else so an error
     * arriving afterwards is shown immediately by onError.
     */
    @Override
    public void onSuccess(int type) {
        LogUtils.debug(TAG, "GetDataTask onLoaded()");
        mLoadFinished = true;
        if (type == 1 || type == 4 || type == 2) {
            // Only onStart2 sets mRequestStarted. A load reported without a start reruns
            // GetDataTask to read stored rates again. Otherwise the request flags are cleared so
            // the next request starts from a clean state.
            if (mRequestStarted) {
                // The parked error is shown on the UI thread, and its refresh is completed there
                // as well.
                if (mErrorPending) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mErrorMessage)) {
                                mRateUpdateText.setText(mErrorMessage);
                            }
                            doRefreshCompleted();
                        }
                    });
                    resetRequestState();
                } else {
                    resetRequestState();
                }
            } else {
                // Without onStart2 the stored data is read again by GetDataTask, whose
                // onPostExecute completes the refresh.
                new GetDataTask().execute();
            }
        }
    }

    /**
     * Computes key image sizes and passes them to initZoomButtons. In a zoom window with three
     * keyboard dimensions, widths above 700 use 31, 26 and 34dp; every size is scaled by
     * ConvertGrid.zoomScale. Multi layouts scale the defaults, and other layouts pass zeros with
     * customSize false.
     */
    public final void initZoomButtonSizes(boolean multiLayout) {
        int signHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height);
        int iconWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width);
        int deleteHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_del);
        int clearHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_cls);
        int clearWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_cls);
        if (PrefsCache.isFlashCardZoom(mContext)) {
            double[] windowSize = PrefsCache.getKeyboardDimensions(mContext);
            if (windowSize.length == 3) {
                if (windowSize[1] > 700.0) {
                    signHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_31dp);
                    iconWidth = getResources().getDimensionPixelOffset(R.dimen.dimens_31dp);
                    deleteHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_26dp);
                    clearHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_34dp);
                    clearWidth = getResources().getDimensionPixelOffset(R.dimen.dimens_34dp);
                }
                float scale = ConvertGrid.zoomScale;
                initZoomButtons((int) (clearHeight * scale), (int) (clearWidth * scale), (int) (deleteHeight * scale),
                        (int) (signHeight * scale), (int) (scale * iconWidth), true);
            }
        } else if (multiLayout) {
            float scale = ConvertGrid.zoomScale;
            // In landscape without the light OS state, scales of 0.3 or more are raised to (scale
            // + 0.1) × 2 and then capped at 1.0; for example 0.35 becomes 0.9 and 0.4 becomes 1.0.
            if (scale >= 0.3F && PrefsCache.isLandscapeLayout(mContext) && !PrefsCache.getLightOsState()) {
                scale = (scale + 0.1F) * 2.0F;
            }
            if (scale > 1.0F) {
                scale = 1.0F;
            }
            initZoomButtons((int) (clearHeight * scale), (int) (clearWidth * scale), (int) (deleteHeight * scale),
                    (int) (signHeight * scale), (int) (scale * iconWidth), true);
        } else {
            initZoomButtons(0, 0, 0, 0, 0, false);
        }
    }

    /**
     * Measures on the caller thread and returns if the source box is not laid out yet (width 0).
     * The name may use the box's content width minus the arrow and 18dp, and another arrow width
     * when the flag shows. Example: width 400, padding 20 + 20, arrow 40, 18dp = 45 px gives 275,
     * or 235 with the flag.
     */
    public final void updateLocationFlag(Currency currency, ImageView flag, TextView nameText) {
        if (flag != null && mSrcNextIcon != null) {
            View srcLayout = (LinearLayout) findViewById(R.id.currency_name_src_relative_layout);
            if (srcLayout == null) {
                return;
            }
            if (srcLayout.getWidth() == 0) {
                return;
            }
            int contentWidth = srcLayout.getWidth() - srcLayout.getPaddingStart() - srcLayout.getPaddingEnd();
            int iconWidth = mSrcNextIcon.getWidth();
            int maxWidth = contentWidth - iconWidth
                    - mContext.getResources().getDimensionPixelOffset(R.dimen.dimens_18dp);
            // Visibility and width changes are posted to the UI thread because background tasks
            // also call this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currency.getShowLocation()) {
                        flag.setVisibility(View.VISIBLE);
                        nameText.setMaxWidth(maxWidth - iconWidth);
                    } else {
                        flag.setVisibility(View.GONE);
                        nameText.setMaxWidth(maxWidth);
                    }
                }
            });
        }
    }

    /**
     * Opens the card detail page through a VIEW intent carrying this app's package, in a new
     * cleared task; a failure such as no handling activity is only logged.
     */
    public final void startChooseCardActivity() {
        try {
            String uri = "assistantscreen://cardstore/detailPage?astActivity=test&astPkg="
                    + FeatureFlags.getAppPackage() + "&cardType=201914";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.debug(TAG, "startChooseCardActivity errer");
        }
    }

    /**
     * Handles load types 1, 2 and 4 and keeps the message for a later onSuccess.
     */
    @Override
    public void onError(int type, LoadError error) {
        mRequestFailed = true;
        if (type == 1 || type == 2 || type == 4) {
            mErrorMessage = error.getMessage();
            if (mRequestStarted) {
                // An error that arrives after onStart2 but before onSuccess is parked in
                // mErrorPending. onSuccess then shows mErrorMessage and completes the refresh, so
                // the error tip is not overwritten by the later load.
                if (!mLoadFinished && !mErrorPending) {
                    mErrorPending = true;
                } else {
                    // When the load already finished, or an error is already parked, this error is
                    // shown at once and the request state is reset.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String updateTime = getRateUpdateTime();
                            if (TextUtils.isEmpty(updateTime)) {
                                updateRateTip(error.getMessage());
                            } else {
                                String tip = String.format(mRateUpdateTip, updateTime);
                                mRateUpdateText.setText(tip);
                            }
                            doRefreshCompleted();
                            resetRequestState();
                        }
                    });
                }
            } else {
                // Errors without a preceding onStart2 are shown immediately without touching the
                // request flags.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String updateTime = getRateUpdateTime();
                        if (TextUtils.isEmpty(updateTime)) {
                            updateRateTip(error.getMessage());
                        } else {
                            String tip = String.format(mRateUpdateTip, updateTime);
                            mRateUpdateText.setText(tip);
                        }
                        doRefreshCompleted();
                    }
                });
            }
            // Queued for every handled type; showServiceError only acts while the network is
            // available.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showServiceError();
                }
            });
        }
    }

    /**
     * Builds the currency panel for one side: index 1 passes the destination name, any other index
     * the source name. The panel is wrapped in a MaxHeightPanelFragment and any open sheet is
     * closed first. The tag "bottom sheet" is the one initContent uses to find a restored sheet.
     */
    public final void showChooseCurrencyPanel(int index) {
        boolean hideMoreFunctionMenu = mHideMoreFunctionMenu;
        String dstName;
        String srcName;
        if (1 == index) {
            dstName = mCurrencyDst.getCurrencyName();
            srcName = null;
        } else {
            srcName = mCurrencySrc.getCurrencyName();
            dstName = null;
        }
        ChooseCurrencyFragment panel = ChooseCurrencyFragment.newInstance(index, true, mLocationCurrencyName, srcName,
                dstName, hideMoreFunctionMenu);
        panel.setCurrencyItemClickCallback(mItemClickListener);
        panel.setMenuItemClickListener(item -> onPanelItemClick(item));
        MaxHeightPanelFragment panelFragment = MaxHeightPanelFragment.newInstance(-1);
        panelFragment.setFragment(panel);
        COUIBottomSheetDialogFragment dialog = mBottomSheetDialog;
        if (dialog != null) {
            if (dialog.getBottomSheetDialog() != null) {
                mBottomSheetDialog.getBottomSheetDialog().dismiss(false);
            }
            mBottomSheetDialog.dismiss();
        }
        mBottomSheetDialog = new COUIBottomSheetDialogFragment();
        mBottomSheetDialog.setMainPanelFragment(panelFragment);
        mBottomSheetDialog.show(getSupportFragmentManager(), "bottom sheet");
    }

    @Override
    public void onServerOffline() {
        showServerOffline();
        // The stored names and rates are still shown, as after a load.
        new GetDataTask().execute();
    }

    /**
     * Inflates the keypad stub. The multiLayout formula expands to the same (multi-window and mode
     * not 3 or 4) or portMode test as initView. Phone-style layouts get the land zoom board (zoom
     * levels other than 3), the zoom board (zoom windows) or the standard board; expanded folds,
     * tablets outside multi layouts and compact-height screens get the unfolded board.
     */
    public final void inflateInputBoard() {
        boolean foldExpanded = PrefsCache.isLargeScreenFolded(mContext);
        int displayMode = PrefsCache.getWindowModeType(mContext);
        boolean portMode = !foldExpanded && displayMode == 0 && !CalculatorUtils.isTablet(this);
        boolean multiLayout = !((!isInMultiWindowMode() || displayMode == 3 || displayMode == 4) && !portMode);
        if (!foldExpanded && (!PrefsCache.isTabletType(mContext) || multiLayout) && !CalculatorUtils.isScreenHeightCompact(mContext)) {
            PrefsCache.getKeyboardDimensions(mContext);
            int zoomLevel = PrefsCache.getAspectRatioType(mContext);
            if (mIsZoomWindow && zoomLevel != 3) {
                ViewStub stub = (ViewStub) findViewById(R.id.convert_land_zoom_input_board);
                if (stub != null) {
                    stub.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (mIsZoomWindow) {
                ViewStub stub = (ViewStub) findViewById(R.id.convert_zoom_input_board);
                if (stub != null) {
                    stub.setVisibility(View.VISIBLE);
                }
                return;
            }
            ((ViewStub) findViewById(R.id.convert_input_board)).setVisibility(View.VISIBLE);
        } else {
            ((ViewStub) findViewById(R.id.unfold_convert_input_board)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the card hint request once; the callback receives a WeakReference so the pending
     * request does not keep the activity alive.
     */
    public final void requestCardHint() {
        if (mShowCardHint) {
            mShowCardHint = false;
            WeakReference reference = new WeakReference<>(mActivity);
            CardReqFacade.INSTANCE.reqIfSupportSubscribe(201914, new ExchangeRateActivity$HintCallback(this, reference), true);
        }
    }

    /**
     * Failures are logged and the flag is cleared either way so onStart registers again.
     */
    public final void unregisterNetworkReceiver() {
        if (mReceiverRegistered) {
            try {
                unregisterReceiver(mNetworkReceiver);
            } catch (Exception e) {
                LogUtils.debug(TAG, "Exception:" + e.getMessage());
            }
            mReceiverRegistered = false;
        }
    }

    /**
     * Refreshes labels and location flags, then fills the fields by focus. A driving field whose
     * conversion yields "ERROR!" is trimmed to a valid number first; equal currencies copy the
     * input unchanged. With no driving field the placeholder is written, converted and dimmed, and
     * the source becomes the driving field.
     */
    public final void upDateInputBoxView() {
        mSrcNameText.setText(mCurrencySrc.getCurrencyTranslation());
        mDstNameText.setText(mCurrencyDst.getCurrencyTranslation());
        int normalColor = getNormalTextColor();
        changeCurrencyLocation(mCurrencySrc);
        changeCurrencyLocation(mCurrencyDst);
        updateLocationFlag(mCurrencySrc, mSrcLocationFlag, mSrcNameText);
        updateLocationFlag(mCurrencyDst, mDstLocationFlag, mDstNameText);
        if (mEditFocusDst) {
            String input = mDstEditText.getText().toString();
            if ("ERROR!".equals(calculateRate(input, mRateDstToSrc, 1.0))) {
                input = ColorDisplay.trimToValid(input);
                mDstEditText.setText(ColorDisplay.formatWithGrouping(input));
            }
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mSrcEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(input));
            } else {
                String result = calculateRate(input, mRateDstToSrc, 1.0);
                mSrcEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(result));
            }
        } else if (mEditFocusSrc) {
            String input = mSrcEditText.getText().toString();
            if ("ERROR!".equals(calculateRate(input, mRateSrcToDst, 1.0))) {
                input = ColorDisplay.trimToValid(input);
                mSrcEditText.setText(ColorDisplay.formatWithGrouping(input));
            }
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mDstEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(input));
            } else {
                String result = calculateRate(input, mRateSrcToDst, 1.0);
                mDstEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(result));
            }
        } else {
            initDefaultEditText(mSrcEditText);
            mSrcEditText.autoFitText(mContext);
            String input = mSrcEditText.getText().toString();
            if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                mDstEditText.setTextWithTypeFace(input);
            } else {
                String result = calculateRate(input, mRateSrcToDst, 1.0);
                mDstEditText.setTextWithTypeFace(ColorDisplay.formatWithGrouping(result));
            }
            mSrcEditText.setTextColor(normalColor);
            mSrcEditText.setAlpha(0.13F);
            mDstEditText.setTextColor(normalColor);
            mDstEditText.setAlpha(0.13F);
            mEditFocusDst = false;
            mEditFocusSrc = true;
        }
        upDateInputBoxViewOther(normalColor);
    }

    /**
     * Each watcher only acts while its own field drives conversion; the other field is written
     * programmatically while its flag is false, so the write does not feed back into the first
     * field.
     */
    public final void initEditTextWatcher(ColorAdjustSizeEditText srcEdit, ColorAdjustSizeEditText dstEdit) {
        srcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mEditFocusSrc) {
                    String input = editable.toString();
                    LogUtils.debug(TAG, "initEditTextWatcher afterTextChanged inputStrSrc=" + input);
                    if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                        dstEdit.setTextWithTypeFace(input);
                    } else {
                        String result = ColorDisplay.formatWithGrouping(calculateRate(input, mRateSrcToDst, 1.0));
                        dstEdit.setTextWithTypeFace(result);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        dstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mEditFocusDst) {
                    String input = editable.toString();
                    LogUtils.debug(TAG, "initEditTextWatcher afterTextChanged inputStrDst=" + input);
                    if (TextUtils.equals(mCurrencySrc.getCurrencyName(), mCurrencyDst.getCurrencyName())) {
                        srcEdit.setTextWithTypeFace(input);
                    } else {
                        String result = ColorDisplay.formatWithGrouping(calculateRate(input, mRateDstToSrc, 1.0));
                        srcEdit.setTextWithTypeFace(result);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    /**
     * Colours the driving field with the primary colour and restores full opacity. The header is
     * visible only when both names are known. Focus is requested on the other field first and then
     * the driving one, so the driving field ends up focused with the key listener bound to its
     * display.
     */
    public final void upDateInputBoxViewOther(int normalColor) {
        int primaryColor = getPrimaryColor();
        if (mEditFocusDst) {
            mDstEditText.setTextColor(primaryColor);
            mSrcEditText.setTextColor(normalColor);
        } else {
            mSrcEditText.setTextColor(primaryColor);
            mDstEditText.setTextColor(normalColor);
        }
        mSrcEditText.setAlpha(1.0F);
        mDstEditText.setAlpha(1.0F);
        LogUtils.debug(TAG, "upDateInputBoxViewOther: mCurrencySrc =" + mCurrencySrc.getCurrencyName()
                + " mCurrencyDst=" + mCurrencyDst.getCurrencyName());
        if (!TextUtils.isEmpty(mCurrencySrc.getCurrencyName()) && !TextUtils.isEmpty(mCurrencyDst.getCurrencyName())) {
            mRefreshListHeader.setVisibility(View.VISIBLE);
        } else {
            mRefreshListHeader.setVisibility(View.INVISIBLE);
        }
        if (mEditFocusSrc) {
            requestFocusIfNeeded(mDstEditText);
            requestFocusIfNeeded(mSrcEditText);
            mKeyListener.initWithDisplay(this, mSrcDisplay, false);
        } else {
            requestFocusIfNeeded(mSrcEditText);
            requestFocusIfNeeded(mDstEditText);
            mKeyListener.initWithDisplay(this, mDstDisplay, false);
        }
    }

    /**
     * Picks the status bar style for orientation 2 (landscape) and multi-window, then skips the
     * rebuild when size, font scale and density match the recorded values, the height is not
     * compact and no change is pending.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == 2) {
            if (CalculatorUtils.isTablet(this) && !isInMultiWindowMode()) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else if (isInMultiWindowMode()) {
            setNormalStatusBar();
        } else {
            setTransparentStatusBar();
        }
        if (configuration.screenHeightDp == mScreenHeightDp && configuration.screenWidthDp == mScreenWidthDp
                && !CalculatorUtils.isScreenHeightCompact(mContext) && configuration.fontScale == mFontScale
                && configuration.densityDpi == mDensityDpi && !mConfigChangePending) {
            LogUtils.debug(TAG, "onConfigurationChanged ExchangeRateActivity currentWindowMetrics , " + configuration);
            return;
        }
        LogUtils.debug(TAG, " onConfigurationChanged ");
        handleConfigChange(configuration);
        mConfigChangePending = false;
    }

    /**
     * Restores fields and inputs from the bundle, decides on the card hint, creates the handler
     * and baseline metrics, and builds the views. A null intent returns before setContentView,
     * leaving no content.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            mIsFirstCreate = false;
            mIsRefreshing = false;
            mEditFocusDst = bundle.getBoolean("currency_edit_focus_dst_key", false);
            mEditFocusSrc = bundle.getBoolean("currency_edit_focus_src_key", false);
            mSavedSrcText = bundle.getString("currency_edit_src_key");
            mSavedDstText = bundle.getString("currency_edit_dst_key");
            mFirstEnter = bundle.getBoolean("firstEnter", false);
            mFirstShowDialog = bundle.getBoolean("firstShowDialog", false);
        }
        mShowCardHint = shouldShowCardHint();
        if (mShowCardHint) {
            CardReqFacade.INSTANCE.init(this);
        }
        mRestored = bundle != null;
        mFirstLoad = true;
        StatisticsUtils2.reportRateFunctionClick(this, 1);
        LogUtils.debug(TAG, "  onCreate()=" + mFirstEnter + "    mIsRefreshing = " + mIsRefreshing);
        mHandler = new SafeHandler(this);
        mScreenHeightDp = getResources().getConfiguration().screenHeightDp;
        mScreenWidthDp = getResources().getConfiguration().screenWidthDp;
        mSavedWindowState = 0;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Only permitted launches are pushed onto ActivityStack.
        if (isPermitted(intent)) {
            ActivityStack.getInstance().push(this);
        }
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mZoomWindowObserver);
        }
        setContentView(R.layout.actvity_currency_convert);
        mRateContent = (LinearLayout) findViewById(R.id.rate_content);
        initView();
        if (CalculatorUtils.isLandscapeRotation(this)) {
            if (CalculatorUtils.isTablet(this) && !isInMultiWindowMode()) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else if (isInMultiWindowMode()) {
            setNormalStatusBar();
        } else {
            setTransparentStatusBar();
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadFirstEntryState();
        }
        CalculatorUtils.applyBottomSheetInsetsFix(this, false);
    }

    /**
     * With the system alpha adjustment active, no menu is shown and the seek bar is hidden;
     * otherwise the transparency item is wired through initToolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug(TAG, "onCreateOptionsMenu()");
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            mSeekBarLayout.setVisibility(View.GONE);
            return false;
        }
        getMenuInflater().inflate(R.menu.zoom_setting_menu, menu);
        mTransparencyMenuItem = menu.findItem(R.id.item_zoom_transparency);
        initToolbar();
        return true;
    }

    /**
     * Closes the panel before the superclass tears down fragments, then drops pending handler
     * messages, releases the tips gate, the zoom observer, the seek bar callback and the insets
     * binding.
     */
    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        dismissBottomSheet();
        super.onDestroy();
        BitmapCache.clear();
        mRefreshViewInited = false;
        mCardDataCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        DispatchChecker statementDialog = mStatementDialog;
        if (statementDialog != null) {
            statementDialog.release();
        }
        unregisterZoomObserver();
        View seekBarLayout = mSeekBarLayout;
        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(mHideSeekBarRunnable);
        }
        if (!CalculatorUtils.isZoomWindow(this)) {
            DisplayCutoutHelper.unbindInsets(mConvertLayout);
        }
        mActivity = null;
    }

    /**
     * Marks the next configuration change as pending and a rebuild as needed; entering
     * multi-window, or a flexible multi-window, rebuilds at once.
     */
    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindow, Configuration configuration) {
        super.onMultiWindowModeChanged(inMultiWindow, configuration);
        LogUtils.debug(TAG, " onMultiWindowModeChanged " + inMultiWindow);
        mConfigChangePending = true;
        if (configuration.orientation == 2) {
            if (CalculatorUtils.isTablet(this) && !inMultiWindow) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else if (inMultiWindow) {
            setNormalStatusBar();
        } else {
            setTransparentStatusBar();
        }
        mNeedRecreate = true;
        boolean flexibleWindow = CalculatorUtils.isFlexibleMultiWindow(mContext);
        if (inMultiWindow || flexibleWindow) {
            recreateViews(true);
        }
    }

    /**
     * The new intent replaces the pair and amount when permitted, then a refresh is requested.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, " onNewIntent ");
        mFirstShowDialog = false;
        parseIntent(intent);
        refreshData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds when the window state changed while stopped: saved normal (0) and now in
     * multi-window or in the folded-with-orientation state; saved in multi-window (1) and no
     * longer in it; or saved folded (2) and no longer folded.
     */
    @Override
    public void onRestart() {
        LogUtils.debug(TAG, "onRestart");
        super.onRestart();
        PrefsCache.clear(this);
        int savedWindowState = mSavedWindowState;
        boolean wasFullScreen;
        if (savedWindowState == 0) {
            if (!isInMultiWindowMode()) {
                Context context = mContext;
                wasFullScreen = CalculatorUtils.isFoldedWithOrientation(context, PrefsCache.isFoldedLandscape(context));
            } else {
                wasFullScreen = true;
            }
        } else {
            wasFullScreen = false;
        }
        boolean leftMultiWindow = mSavedWindowState == 1 && !isInMultiWindowMode();
        boolean foldStateRestored = false;
        if (mSavedWindowState == 2) {
            Context context = mContext;
            if (!CalculatorUtils.isFoldedWithOrientation(context, PrefsCache.isFoldedLandscape(context))) {
                foldStateRestored = true;
            }
        }
        if (wasFullScreen || leftMultiWindow || foldStateRestored) {
            recreateViews(true);
        }
    }

    /**
     * Checks the tab layout on the first two resumes, prepares the refresh view, loads data when
     * no pair is known or the MCC changed, restores the network state and always requests a
     * refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean currencyEmpty;
        if (TextUtils.isEmpty(mCurrencyNameSrc) && TextUtils.isEmpty(mCurrencyNameDst)) {
            currencyEmpty = true;
        } else {
            currencyEmpty = false;
        }
        LogUtils.debug(TAG, "onResume currencyEmpty:" + currencyEmpty);
        int checkCount = mTabLayoutCheckCount;
        if (checkCount < 2) {
            mTabLayoutCheckCount = checkCount + 1;
            observeTabViewLayout();
        }
        initRefreshView();
        if (currencyEmpty || mMccChange) {
            startLoadData();
        }
        checkNetworkAndRestore();
        refreshData();
    }

    /**
     * Records the window state for onRestart and saves the inputs only when both fields are
     * non-empty, so the restore skips a partial pair.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mSavedWindowState = 0;
        if (isInMultiWindowMode()) {
            mSavedWindowState = 1;
        } else if (CalculatorUtils.isFoldedWithOrientation(this, PrefsCache.isFoldedLandscape(mContext))) {
            mSavedWindowState = 2;
        }
        EditText srcEdit = mSrcEditText;
        if (srcEdit != null && mDstEditText != null) {
            String srcInput = ColorDisplay.toPlainNumber(srcEdit.getText().toString());
            String dstInput = ColorDisplay.toPlainNumber(mDstEditText.getText().toString());
            if (!TextUtils.isEmpty(srcInput) && !TextUtils.isEmpty(dstInput)) {
                bundle.putString("currency_edit_src_key", srcInput);
                bundle.putString("currency_edit_dst_key", dstInput);
                bundle.putBoolean("currency_edit_focus_src_key", mEditFocusSrc);
                bundle.putBoolean("currency_edit_focus_dst_key", mEditFocusDst);
            }
        }
        bundle.putBoolean("firstEnter", mFirstEnter);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "onStart");
        // Paired with unregisterNetworkReceiver in onStop, so broadcasts arrive only while the
        // activity is started.
        registerNetworkReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // State is saved before unregistering so the next launch or rebuild reads the latest pair
        // and inputs.
        saveStates();
        unregisterNetworkReceiver();
    }

    /**
     * Does nothing when the view is already visible; otherwise it hides the other overlays, keeps
     * content space with INVISIBLE, sets the tip and closes the panel.
     */
    public final void showNetworkError() {
        if (mNetworkErrorView.getVisibility() == View.VISIBLE) {
            return;
        }
        mNetworkErrorView.setVisibility(View.VISIBLE);
        mServiceErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.INVISIBLE);
        mRateUpdateText.setText(R.string.no_network_connect);
        dismissBottomSheet();
    }

    /**
     * On a pool thread, takes both names from the chosen objects and reads both rates. The
     * unchanged side is re-queried by name, and viewLoadData applies the result on the UI thread.
     */
    public final void updateActivityResult(Currency srcCurrency, Currency dstCurrency, boolean srcChanged) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "updateActivityResult thread run");
                mCurrencyNameSrc = srcCurrency.getCurrencyName();
                mCurrencyNameDst = dstCurrency.getCurrencyName();
                double rateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameSrc, mCurrencyNameDst);
                double rateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameDst, mCurrencyNameSrc);
                if (srcChanged) {
                    Currency currency = CurrencyQuery.queryCurrencyByName(mCurrencyNameDst, mContext, mLanguage);
                    viewLoadData(srcCurrency, currency, rateSrcToDst, rateDstToSrc);
                } else {
                    Currency currency = CurrencyQuery.queryCurrencyByName(mCurrencyNameSrc, mContext, mLanguage);
                    viewLoadData(currency, dstCurrency, rateSrcToDst, rateDstToSrc);
                }
            }
        });
    }

    /**
     * The first call after a fresh create clears both focus flags so upDateInputBoxView writes the
     * placeholder.
     */
    public final void updateInputBox() {
        if (mIsFirstCreate) {
            resetEditFocus();
            mIsFirstCreate = false;
        }
        upDateInputBoxView();
    }

    /**
     * Marks a started request so onSuccess and onError can coordinate; CardDataCallback leaves
     * this empty, so its requests never set the flag.
     */
    @Override
    public void onStart2(int type) {
        mRequestStarted = true;
    }

    /**
     * For zoom levels other than 1 and 2 with three keyboard dimensions, the width picks the
     * header: below 520 the minimum, below 600 the zoom header, otherwise the standard header,
     * with an 18dp tip size from 700 on. Levels 1 and 2 pick the max variant below 448 and the min
     * variant otherwise. Example: width 560 inflates zoom_refesh_list_header.
     */
    public final void inflateZoomHeader() {
        int zoomLevel = PrefsCache.getAspectRatioType(mContext);
        double[] windowSize = PrefsCache.getKeyboardDimensions(mContext);
        if (zoomLevel != 1 && zoomLevel != 2) {
            if (windowSize.length == 3) {
                double width = windowSize[1];
                if (width < 520.0) {
                    ((ViewStub) findViewById(R.id.zoom_refesh_list_header_min)).setVisibility(View.VISIBLE);
                } else if (width < 600.0) {
                    ((ViewStub) findViewById(R.id.zoom_refesh_list_header)).setVisibility(View.VISIBLE);
                } else if (width < 700.0) {
                    ((ViewStub) findViewById(R.id.refesh_list_header)).setVisibility(View.VISIBLE);
                } else {
                    ((ViewStub) findViewById(R.id.refesh_list_header)).setVisibility(View.VISIBLE);
                    mRateTextSizeRes = R.dimen.dimens_18dp;
                }
            }
        } else if (windowSize[1] < 448.0) {
            ((ViewStub) findViewById(R.id.zoom_land_refresh_max)).setVisibility(View.VISIBLE);
        } else {
            ((ViewStub) findViewById(R.id.zoom_land_refresh_min)).setVisibility(View.VISIBLE);
        }
        initPressFeedback(mRateContent, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
    }

    /**
     * Acts only while no network is available. State -1 shows the refreshing text when no time is
     * stored and no request failed, else the given tip. States 0 to 3 show the network error view
     * unless the network was just restored; other states leave everything unchanged.
     */
    public final void updateRateTip(String tip) {
        if (mRateUpdateText != null && !NetworkUtils.isNetworkAvailable(this)) {
            int networkState = NetworkUtils.getNetworkState(mContext, null);
            if (networkState != -1) {
                if ((networkState == 0 || networkState == 1 || networkState == 2 || networkState == 3)
                        && !mNetworkRestored) {
                    showNetworkError();
                }
            } else {
                if (mRateTimeEmpty && !mRequestFailed) {
                    mRateUpdateText.setText(mRefreshingText);
                    return;
                }
                mRateUpdateText.setText(tip);
            }
        }
    }

    /**
     * Null-checked because sendRequest can run before the views are bound.
     */
    public final void hideErrorViews() {
        View networkErrorView = mNetworkErrorView;
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
        View serviceErrorView = mServiceErrorView;
        if (serviceErrorView != null) {
            serviceErrorView.setVisibility(View.GONE);
        }
    }

    public final void viewLoadData() {
        updateInputBox();
        LogUtils.debug(TAG, "viewLoadData() notifyDataSetChanged");
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Compact-height screens get their own header and keypad side paddings, applied after the
     * layout-specific values.
     */
    public final void applyDragonflyPadding() {
        View header = (ConstraintLayout) findViewById(R.id.refresh_list_header);
        if (header != null && CalculatorUtils.isScreenHeightCompact(mContext)) {
            int padding = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.multi_port_convert_layout_padding_start_end_dragonfly);
            header.setPadding(padding, 0, padding, 0);
        }
        View grid = (ConvertGrid) findViewById(R.id.input_land);
        if (grid != null && CalculatorUtils.isScreenHeightCompact(mContext)) {
            int padding = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.zoom_convert_common_board_start_padding_dragonfly);
            grid.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Applies the chosen currencies and rates on the UI thread, recomputes flags and fields, and
     * then requests fresh rates (or shows the offline snack bar) through retryRefresh.
     */
    public final void viewLoadData(Currency srcCurrency, Currency dstCurrency, double rateSrcToDst,
            double rateDstToSrc) {
        LogUtils.debug(TAG, "viewLoadData");
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRateSrcToDst = rateSrcToDst;
                    mRateDstToSrc = rateDstToSrc;
                    mCurrencySrc = srcCurrency;
                    mCurrencyDst = dstCurrency;
                    changeCurrencyLocation(mCurrencySrc);
                    changeCurrencyLocation(mCurrencyDst);
                    updateInputBox();
                    retryRefresh();
                    LogUtils.debug(TAG, "viewLoadData(x x x x ) notifyDataSetChanged");
                }
            });
        }
    }

    /**
     * Resets a key image to its minimum size; a custom size leaves it untouched.
     */
    public final void resetZoomButtonSize(COUIButton button, boolean customSize) {
        if (!customSize) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            layoutParams.height = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min);
            layoutParams.width = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min);
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows the overlay unless already visible and keeps the content's space with INVISIBLE.
     */
    public final void showLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters: the MCC is resolved and compared with the saved one, names are loaded from
     * preferences, then parseIntent may override them and clear mMccChange before the names are
     * applied and flagged.
     */
    public final void initCurrencies() {
        initMcc(this);
        mMccChange = mccChanged();
        mCurrencyNameSrc = mExchangeRateSp.getString("currency_name_src_key", "");
        mCurrencyNameDst = mExchangeRateSp.getString("currency_name_dst_key", "");
        parseIntent(getIntent());
        LogUtils.debug(TAG, "mEditFocusSrc=" + mEditFocusSrc);
        mCurrencySrc.setCurrencyName(mCurrencyNameSrc);
        mCurrencyDst.setCurrencyName(mCurrencyNameDst);
        changeCurrencyLocation(mCurrencySrc);
        changeCurrencyLocation(mCurrencyDst);
        mItemClickListener = new CurrencyItemClickListener(this);
    }

    /**
     * The literal MCC is returned when nothing has been saved yet.
     */
    public final void loadSavedMcc(Context context) {
        mDefaultMcc = context.getSharedPreferences("default_mcc_name", 0).getString("default_mcc", "460");
    }

    /**
     * Receives zoom-window events on a binder thread and holds the activity weakly so the
     * registration does not keep it alive.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference<ExchangeRateActivity> mActivityRef;

        public ZoomWindowObserver(ExchangeRateActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        public void onInputMethodChanged(boolean shown) {
            LogUtils.debug(TAG, " onInputMethodChanged");
        }

        public void onZoomWindowDied(String packageName) {
            LogUtils.debug(TAG, " onZoomWindowDied");
        }

        /**
         * Only logs; the package check distinguishes this app's window from others.
         */
        public void onZoomWindowHide(OplusZoomWindowInfo info) {
            LogUtils.debug(TAG, " onZoomWindowHide ");
            Context context = mActivityRef.get();
            if (context == null) {
                return;
            }
            if (info != null && context.getPackageName().equals(info.zoomPkg)) {
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowHide is error");
        }

        /**
         * For this app's window it rebuilds when no multi-window rebuild is pending and the
         * activity was not in zoom layout or its size changed, unless the calculator is
         * restarting. A pending flag is cleared instead. Other packages or missing info rebuild
         * only when mNeedRecreate is set.
         */
        public void onZoomWindowShow(OplusZoomWindowInfo info) {
            ExchangeRateActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowShow ");
            if (info != null && activity.getPackageName().equals(info.zoomPkg)) {
                Configuration configuration = activity.getResources().getConfiguration();
                boolean sameSize = configuration.screenHeightDp == activity.mScreenHeightDp
                        && configuration.screenWidthDp == activity.mScreenWidthDp;
                if (!activity.mNeedRecreate && (!activity.mIsZoomWindow || !sameSize)) {
                    if (!Calculator.isZoomRestarting()) {
                        activity.recreateViews(true);
                    }
                    return;
                }
                activity.mNeedRecreate = false;
                return;
            }
            LogUtils.debug(TAG, " onZoomWindowShow is error");
            activity.recreateViews(activity.mNeedRecreate);
        }
    }

    /**
     * Posts runnables onto the thread that created it, the main thread in onCreate; it defines no
     * message handling.
     */
    public static class SafeHandler extends Handler {
        public WeakReference<ExchangeRateActivity> mActivityRef;

        public SafeHandler(ExchangeRateActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Listener for quieter refreshes of types 1 and 4 that holds the activity weakly.
     */
    public static class CardDataCallback implements DataLoadListener {
        public WeakReference<ExchangeRateActivity> mActivityRef;

        public CardDataCallback(ExchangeRateActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int type) {
            // Success notifies observers of the card query URI, re-reads both rates from the
            // provider, posts a field update and hides the loading overlay.
            if (type == 1 || type == 4) {
                ExchangeRateActivity activity = mActivityRef.get();
                if (activity != null) {
                    try {
                        Uri uri = Uri.parse("content://com.android.calculator2.currency/card_query_currency_default");
                        activity.getContentResolver().notifyChange(uri, null);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "change provider uri " + e.toString());
                    }
                    activity.mRateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(activity.mContext, activity.mCurrencyNameSrc,
                            activity.mCurrencyNameDst);
                    activity.mRateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(activity.mContext, activity.mCurrencyNameDst,
                            activity.mCurrencyNameSrc);
                    activity.postEditTextLoadData();
                    activity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExchangeRateActivity target = activity;
                            if (target != null) {
                                target.hideLoading();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(int type, LoadError error) {
            // On failure the tip, loading overlay and service error are updated on the handler,
            // and the provider's stored rates are still re-read so the fields show them.
            if (type == 1 || type == 4) {
                ExchangeRateActivity activity = mActivityRef.get();
                if (activity != null) {
                    activity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExchangeRateActivity target = activity;
                            if (target != null) {
                                Object[] args = {target.getRateUpdateTime()};
                                String tip = String.format(activity.mRateUpdateTip, args);
                                activity.mRateUpdateText.setText(tip);
                                activity.hideLoading();
                                activity.showServiceError();
                            }
                        }
                    });
                    activity.mRateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(activity.mContext, activity.mCurrencyNameSrc,
                            activity.mCurrencyNameDst);
                    activity.mRateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(activity.mContext, activity.mCurrencyNameDst,
                            activity.mCurrencyNameSrc);
                    activity.postEditTextLoadData();
                }
            }
        }

        /**
         * Unlike the activity's own onServerOffline, this does not rerun GetDataTask.
         */
        @Override
        public void onServerOffline() {
            ExchangeRateActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.showServerOffline();
                activity.hideLoading();
            }
        }

        @Override
        public void onStart2(int type) {}
    }

    /**
     * Applies a panel selection. It closes the sheet, then on a pool thread builds a new Currency
     * for the clicked side while the other side keeps its current object, and hands both to
     * updateActivityResult. A null item reloads the current pair through viewLoadData.
     */
    public static class CurrencyItemClickListener implements OnCurrencyItemClickListener {
        public WeakReference<ExchangeRateActivity> mActivityRef;

        public CurrencyItemClickListener(ExchangeRateActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(int panelIndex, CurrencyAdapter.Currency2 item, int clickType) {
            LogUtils.debug(TAG, "onItemClick");
            ExchangeRateActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.mBottomSheetDialog.dismiss();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Currency srcCurrency = new Currency();
                    Currency dstCurrency = new Currency();
                    String language = CalculatorUtils.getLanguageCode(activity);
                    CurrencyAdapter.Currency2 currencyItem = item;
                    if (currencyItem != null) {
                        boolean srcChanged = false;
                        // clickType 1 on panel 0 replaces the source; the same on panel 1 replaces
                        // the destination. Only the source case sets srcChanged, which tells
                        // updateActivityResult which side to re-query.
                        if (panelIndex == 0 && clickType == 1) {
                            if (currencyItem != null) {
                                String name = currencyItem.getCode();
                                srcCurrency.setCurrencyName(name);
                                srcCurrency.setCurrencyTranslation(item.getName());
                                srcCurrency.setFlagIconName(item.getSymbol());
                                // The flag name is stored first and then replaced by the MCC found
                                // for the code in the currency database.
                                srcCurrency.setMccCode(item.getFlagName());
                                srcCurrency.setMccCode(CurrencyQuery.queryCurrencyByName(name, activity, language)
                                        .getMccCode());
                                StatisticsUtils2.reportCountryCurrencyChoice(activity, name);
                                srcChanged = true;
                            }
                            dstCurrency = activity.mCurrencyDst;
                        }
                        if (panelIndex == 1 && clickType == 1) {
                            CurrencyAdapter.Currency2 dstItem = item;
                            if (dstItem != null) {
                                String name = dstItem.getCode();
                                dstCurrency.setCurrencyName(name);
                                dstCurrency.setCurrencyTranslation(item.getName());
                                dstCurrency.setFlagIconName(item.getSymbol());
                                dstCurrency.setMccCode(item.getFlagName());
                                dstCurrency.setMccCode(CurrencyQuery.queryCurrencyByName(name, activity, language)
                                        .getMccCode());
                                StatisticsUtils2.reportCountryCurrencyChoice(activity, name);
                            }
                            srcCurrency = activity.mCurrencySrc;
                        }
                        activity.updateActivityResult(srcCurrency, dstCurrency, srcChanged);
                    } else {
                        activity.viewLoadData(activity.mCurrencySrc, activity.mCurrencyDst, activity.mRateSrcToDst,
                                activity.mRateDstToSrc);
                    }
                    activity.changeCurrencyLocation(activity.mCurrencySrc);
                    activity.changeCurrencyLocation(activity.mCurrencyDst);
                }
            });
        }
    }

    /**
     * Callback from the currency panel: panelIndex is the side that opened it and clickType
     * selects the action.
     */
    public interface OnCurrencyItemClickListener {
        void onItemClick(int panelIndex, CurrencyAdapter.Currency2 item, int clickType);
    }

    /**
     * Reacts only to gaining focus, and only when that field is not already driving: it moves the
     * focus flags, rebinds the key listener to the field's display and recolours both fields at
     * full opacity.
     */
    public class EditFocusChangeListener implements View.OnFocusChangeListener {
        public ColorDisplay srcDisplay;
        public ColorDisplay dstDisplay;
        public ColorAdjustSizeEditText srcEdit;
        public ColorAdjustSizeEditText dstEdit;

        public EditFocusChangeListener(ColorDisplay srcDisplay, ColorDisplay dstDisplay,
                ColorAdjustSizeEditText srcEdit, ColorAdjustSizeEditText dstEdit) {
            this.srcDisplay = srcDisplay;
            this.dstDisplay = dstDisplay;
            this.srcEdit = srcEdit;
            this.dstEdit = dstEdit;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                int id = view.getId();
                if (id != R.id.currency_name_dst_edit_text) {
                    if (id == R.id.currency_name_src_edit_text && !mEditFocusSrc) {
                        mEditFocusSrc = true;
                        mEditFocusDst = false;
                        mKeyListener.initWithDisplay(mContext, srcDisplay, true);
                        srcEdit.setTextColor(getPrimaryColor());
                        dstEdit.setTextColor(getNormalTextColor());
                        srcEdit.setAlpha(1.0F);
                        dstEdit.setAlpha(1.0F);
                    }
                } else if (!mEditFocusDst) {
                    mEditFocusDst = true;
                    mEditFocusSrc = false;
                    mKeyListener.initWithDisplay(mContext, dstDisplay, true);
                    srcEdit.setTextColor(getNormalTextColor());
                    dstEdit.setTextColor(getPrimaryColor());
                    dstEdit.setAlpha(1.0F);
                    srcEdit.setAlpha(1.0F);
                }
            }
        }
    }

    /**
     * Reads currencies and rates from the provider off the UI thread, then completes the refresh
     * and redraws the fields.
     */
    public class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {
            LogUtils.debug(TAG, "GetDataTask doInBackground() start");
            LogUtils.debug(TAG, "doInBackground: mCurrencyNameSrc = " + mCurrencyNameSrc
                    + "  mCurrencyNameDst = " + mCurrencyNameDst);
            Intent intent = getIntent();
            // After the first run, an MCC change no longer forces defaults.
            if (!mFirstLoad) {
                mMccChange = false;
            }
            // Groups as (both names empty) or (MCC changed and the intent is not permitted); then
            // default currencies come from the MCC. If the provider has a currency for mDefaultMcc
            // it becomes the destination, and the source comes from MCC 310, or from 222 when the
            // destination name is USD. Otherwise 222 and 310 give destination and source.
            if (TextUtils.isEmpty(mCurrencyNameSrc) && TextUtils.isEmpty(mCurrencyNameDst)
                    || mMccChange && !isPermitted(intent)) {
                mMccChange = false;
                boolean hasMccCurrency = CurrencyProviderHelper.hasCurrencyForMcc(mContext, mDefaultMcc);
                String fallbackMcc = "222";
                if (hasMccCurrency) {
                    LogUtils.debug(TAG, "doInBackground : add default USA  mMccChange = " + mMccChange);
                    Currency currency = CurrencyQuery.queryCurrency(mDefaultMcc, mContext, mLanguage);
                    mMccCurrencyName = currency.getCurrencyName();
                    mCurrencyDst = CurrencyQuery.queryCurrencyByMcc(mDefaultMcc, mContext, mLanguage);
                    String srcMcc = !"USD".equals(mCurrencyDst.getCurrencyName()) ? "310" : fallbackMcc;
                    mCurrencySrc = CurrencyQuery.queryCurrencyByMcc(srcMcc, mContext, mLanguage);
                } else {
                    mCurrencyDst = CurrencyQuery.queryCurrencyByMcc("222", mContext, mLanguage);
                    mCurrencySrc = CurrencyQuery.queryCurrencyByMcc("310", mContext, mLanguage);
                }
                LogUtils.debug(TAG, "doInBackground: mCurrencySrc = " + mCurrencySrc);
            } else {
                mCurrencySrc = CurrencyQuery.queryCurrencyByName(mCurrencyNameSrc, mContext, mLanguage);
                mCurrencyDst = CurrencyQuery.queryCurrencyByName(mCurrencyNameDst, mContext, mLanguage);
            }
            // Names are only taken from the objects when both queries found a currency, so an
            // unknown code keeps the previous names.
            if (!TextUtils.isEmpty(mCurrencySrc.getCurrencyName())
                    && !TextUtils.isEmpty(mCurrencyDst.getCurrencyName())) {
                mCurrencyNameSrc = mCurrencySrc.getCurrencyName();
                mCurrencyNameDst = mCurrencyDst.getCurrencyName();
            }
            mRateSrcToDst = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameSrc, mCurrencyNameDst);
            mRateDstToSrc = CurrencyProviderHelper.queryCurrencyRate(mContext, mCurrencyNameDst, mCurrencyNameSrc);
            LogUtils.debug(TAG, "GetDataTask doInBackground() end");
            // Both rates 0.0 means the provider has no rate for the pair, so a request is sent
            // through the card callback on the UI thread.
            if (mRateDstToSrc == 0.0 && mRateSrcToDst == 0.0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest(mCardDataCallback);
                    }
                });
            }
            mFirstLoad = false;
            return null;
        }

        /**
         * Runs on the UI thread: completes the refresh, writes the tip, recomputes location flags
         * and updates the fields.
         */
        @Override
        public void onPostExecute(String[] result) {
            LogUtils.debug(TAG, "GetDataTask onPostExecute() start");
            super.onPostExecute(result);
            doRefreshCompleted();
            String updateTime = getRateUpdateTime();
            if (!TextUtils.isEmpty(mRateUpdateTip)) {
                String tip = String.format(mRateUpdateTip, updateTime);
                if (TextUtils.isEmpty(updateTime)) {
                    updateRateTip(tip);
                } else {
                    mRateTimeEmpty = false;
                    mRateUpdateText.setText(tip);
                }
            }
            changeCurrencyLocation(mCurrencySrc);
            changeCurrencyLocation(mCurrencyDst);
            viewLoadData();
            LogUtils.debug(TAG, "GetDataTask onPostExecute() end");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
