/*
 * Hosts the shared screen for the unit converters. onCreate picks the status-bar style, reads
 * intent extras, lays out the toolbar and tab area, and adds or recovers the single conversion
 * fragment. Subclasses supply the title, units, keys and conversion formula. Key-down events go
 * through KeyDispatchUtils with the fragment's input listener, and handleKeyEvent serves as the
 * fallback to normal Activity dispatch. A menu item shows a seek bar that stores a zoom
 * transparency and hides itself after two seconds. Subclasses must set srcUnit and destUnit before
 * super.onCreate, since intent extras read there override them.
 */
package com.android.calculator2.activity.unit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;

import app.adapter.UnitAdapter;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DisplayCutoutHelper;
import app.calculator.util.DispatchChecker;
import app.calculator.util.FeatureFlags;
import app.calculator.util.KeyDispatchUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PreferenceUtils;
import app.calculator.util.StatisticsUtils;
import app.calculator.util.ZoomTransparencySettings;

import com.android.calculator2.activity.BaseActivity;
import com.coloros.calculator.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.toolbar.COUIToolbar;

/**
 * This Activity is an Activity used for UnitConvert.
 */
public abstract class UnitConvertBaseActivity extends BaseActivity
        implements KeyDispatchUtils.KeyEventFallback {
    /**
     * Created by showFirstEnterTips. It is dismissed, if showing, once the first-enter check
     * passes or its callback fires.
     */
    public androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * The single fragment in fragment_container_view. It is created on a fresh launch and looked
     * up again after recreation, so it is null until onCreate reaches that step.
     */
    public UnitConvertBaseFragment convertFragment;
    public DispatchChecker firstEnterTips;
    /**
     * Posted 2000 ms after the zoom item is clicked. It swaps the seek bar back for the toolbar
     * unless the bar is already gone, and it is removed when a drag starts or the activity is
     * destroyed.
     */
    public Runnable hideSeekBarTask =
            new Runnable() {
                @Override
                public void run() {
                    if (seekBarLayout != null && seekBarLayout.getVisibility() != View.GONE) {
                        seekBarLayout.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
            };
    /**
     * Limits saveTabPosition to the first two onResume calls.
     */
    public int resumeCount = 0;
    /**
     * Assigned in onCreate just before setupViews. Subclasses' getConvertTitle reads it, so
     * calling that method any earlier would hit null.
     */
    public Resources resources;
    /**
     * Holds the unit names shown at start. Subclasses set the defaults, and handleIntent
     * overwrites each one whose extra is present; srcUnitCount stays null unless an extra provides
     * it.
     */
    public String srcUnit;
    public String destUnit;
    public String srcUnitCount;
    public String unitKey;
    public View tabView;
    /**
     * The key-dispatch mode passed to KeyDispatchUtils. onCreate sets it to 2, so a subclass
     * needing another value must assign it after super.onCreate.
     */
    public int mode;

    public LinearLayout parentView;
    public COUIToolbar toolbar;
    public MenuItem zoomMenuItem;
    public LinearLayout seekBarLayout;
    public COUISeekBar seekBar;
    /**
     * Set to this in onCreate, and used by the seek-bar listener and saveTabPosition.
     */
    public Context context;

    /**
     * Starts the bar at the stored zoom size. Each progress change is turned into an alpha, saved
     * and applied at once, so the setting persists even if the bar closes mid-drag. Touching the
     * bar cancels the pending auto-hide, and releasing it hides the bar at once.
     */
    private void initSeekBar() {
        seekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));
        seekBar.setOnSeekBarChangeListener(
                new COUISeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            COUISeekBar seekBar, int progress, boolean fromUser) {
                        float alpha = ZoomTransparencySettings.sizeToAlpha(progress);
                        ZoomTransparencySettings.setZoomTransparencySize(context, progress);
                        applyZoomAlpha(alpha, UnitConvertBaseActivity.this.seekBar);
                    }

                    @Override
                    public void onStartTrackingTouch(COUISeekBar seekBar) {
                        seekBarLayout.removeCallbacks(hideSeekBarTask);
                    }

                    @Override
                    public void onStopTrackingTouch(COUISeekBar seekBar) {
                        LogUtils.debug("UnitConvertBaseActivity", "onStopTrackingTouch");
                        seekBarLayout.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Acts only when the tab view exists, the window mode type is 6 and no cutout size is recorded
     * yet. It then waits for the next layout pass, reads the tab view's on-screen y position and
     * stores it through updateCutoutSize. The listener removes itself on its first call, so each
     * registration measures once.
     */
    private void saveTabPosition() {
        boolean noCutout = CalculatorUtils.getCutoutSize() <= 0;
        if (tabView != null
                && CalculatorUtils.getWindowModeType(context) == 6
                && noCutout) {
            tabView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int[] location = new int[2];
                                    tabView.getLocationOnScreen(location);
                                    tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    CalculatorUtils.updateCutoutSize(context, location[1]);
                                }
                            });
        }
    }

    /**
     * Requires zoomMenuItem, seekBarLayout, seekBar and toolbar to be set. onCreateOptionsMenu
     * calls it right after finding the menu item.
     */
    private void setupZoomMenu() {
        resetToolbar();
        LogUtils.debug("UnitConvertBaseActivity", "initToolbar()");
        initSeekBar();
        zoomMenuItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Auto-hide after 2 seconds
                        toolbar.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.VISIBLE);
                        seekBar.setEnabled(true);
                        seekBar.setVisibility(View.VISIBLE);
                        seekBarLayout.postDelayed(hideSeekBarTask, 2000);

                        // Returning false lets the click go on to the normal menu handling in
                        // onOptionsItemSelected.
                        return false;
                    }
                });
    }

    /**
     * Runs on create, on configuration change and on multi-window change. The tab area is hidden
     * in multi-window mode when the layout fits the resolved minimum size. Otherwise its top
     * padding is the status bar height plus tab_padding_top, and window mode type 7 drops the tab
     * padding. For example, a 24 px status bar with 16 px tab padding gives 40 px, or 24 px in
     * mode 7.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getConvertTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tabView = findViewById(R.id.tabView);
        seekBarLayout = findViewById(R.id.ll_seek_bar_default);
        seekBar = findViewById(R.id.seek_bar_default);
        FragmentContainerView fragmentContainerView = findViewById(R.id.fragment_container_view);
        int fragmentTopPadding =
                CalculatorUtils.getStatusBarHeight(this)
                        + getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
        int[] minSize = LayoutUtils.resolveScreenSize(this, true);
        int windowModeType = CalculatorUtils.getWindowModeType(this);
        if (isInMultiWindowMode()
                && LayoutUtils.fitsLayout(this, minSize, windowModeType, false)) {
            tabView.setVisibility(View.GONE);
        } else {
            if (windowModeType == 7) {
                fragmentTopPadding -= getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
            }
            tabView.setVisibility(View.VISIBLE);
            tabView.setPadding(0, fragmentTopPadding, 0, 0);
        }
    }

    /**
     * Default rate-based conversion, used by the converters that do not need their own.
     */
    public String convertValue(String text, double srcRate, double dstRate) {
        // Both rates come from the caller and go unchanged to StatisticsUtils.convertRate, with
        // its last argument set to false.
        return StatisticsUtils.convertRate(text, srcRate, dstRate, false);
    }

    /**
     * Call this method to convert a text to a text of a different unit.
     *
     * @param text The text to be converted.
     * @param srcRate The rate of the source unit.
     * @param dstRate The rate of the destination unit.
     * @return Converted text.
     */
    public abstract String convertText(String text, double srcRate, double dstRate);

    /**
     * Always makes the toolbar visible again. Once the zoom item exists, it also shows or hides
     * that item according to needZoomTransparencyIcon, reapplies the window alpha and hides the
     * seek bar. Before onCreateOptionsMenu sets the item, only the toolbar is changed.
     */
    public void resetToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (zoomMenuItem == null) {
            return;
        }
        zoomMenuItem.setVisible(ZoomTransparencySettings.needZoomTransparencyIcon(this));
        updateWindowAlpha();
        seekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the whole screen invisible until the first-enter check passes. If init returns true,
     * the content shows at once; otherwise it stays invisible until onEnterTips stores the flag
     * and reveals it. parentView must already be found, which onCreate ensures before calling
     * handleIntent.
     */
    public final void showFirstEnterTips() {
        alertDialog = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Center).create();
        firstEnterTips =
                new DispatchChecker(
                        this,
                        new DispatchChecker.FirstEnterTipsCallback() {
                            @Override
                            public void onEnterTips() {
                                // Save the flag that tips have been displayed
                                PreferenceUtils.savePreference(
                                        "SP_NAME_FIRST_ENTER_TIPS",
                                        "SP_KEY_FIRST_ENTER_TIPS",
                                        Boolean.FALSE);
                                parentView.setVisibility(View.VISIBLE);
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
        if (firstEnterTips.init()) {
            parentView.setVisibility(View.VISIBLE);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } else {
            parentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get Title.
     *
     * @return Title String.
     */
    public abstract String getConvertTitle();

    /**
     * Get Source Unit.
     *
     * @return The Name of Source Unit.
     */
    public abstract String getSrcUnit();

    /**
     * Get Destination Unit.
     *
     * @return The Name of Destination Unit.
     */
    public abstract String getDestUnit();

    /**
     * Get Source Unit Count.
     *
     * @return Source Unit Count.
     */
    public abstract String getSrcUnitCount();

    /**
     * Get Rate Item Name.
     *
     * @return Rate Item Name.
     */
    public abstract String getRateKey();

    /**
     * Get Translation Item Name.
     *
     * @return Translation Item Name.
     */
    public abstract String getTranslationKey();

    /**
     * Extras are read only when the intent has a non-empty action. Each present extra replaces its
     * field, and absent ones keep the current value. Every such intent also reruns the first-enter
     * tips check. onCreate calls this before setupViews, and onNewIntent calls it before the
     * fragment reloads.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (!TextUtils.isEmpty(intent.getAction())) {
            if (intent.hasExtra("srcUnit")) {
                this.srcUnit = intent.getStringExtra("srcUnit");
            }
            if (intent.hasExtra("destUnit")) {
                this.destUnit = intent.getStringExtra("destUnit");
            }
            if (intent.hasExtra("srcUnitCount")) {
                this.srcUnitCount = intent.getStringExtra("srcUnitCount");
            }
            showFirstEnterTips();
        }
    }

    /**
     * Dispatches a key-down event to the key handler with the fragment's input listener, when
     * the fragment has one.
     *
     * @param event the key event to dispatch
     * @return the result of the key handler if it was used; otherwise the default Activity
     *     handling
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events, and any event when no fragment listener exists, fall through to default
        // dispatch. This activity is passed as the KeyEventFallback, and its handleKeyEvent calls
        // super.dispatchKeyEvent directly, skipping this override.
        if (event.getAction() == KeyEvent.ACTION_DOWN && convertFragment != null) {
            if (convertFragment.getInputListener() != null) {
                // Dispatch to the central key handler using the fragment's listener.
                return KeyDispatchUtils.INSTANCE.dispatchKeyToButtonWithOps(
                        mode, event, this, convertFragment.getInputListener(), this);
            }
        }

        LogUtils.debug(
                "UnitConvertBaseActivity",
                "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * In landscape, the status bar is transparent only on special devices outside multi-window
     * mode and normal otherwise. In portrait, it is normal in multi-window mode and transparent
     * otherwise. setupViews then reruns so that tab visibility and padding match the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (CalculatorUtils.isSpecialDevice(this) && !this.isInMultiWindowMode()) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else {
            if (isInMultiWindowMode()) {
                setNormalStatusBar();
            } else {
                setTransparentStatusBar();
            }
        }
        setupViews();
    }

    /**
     * Order matters here. parentView must exist before handleIntent may show the tips, resources
     * must be set before setupViews asks for the title, and mode is set to 2 near the end so
     * subclasses can override it afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_unit_convert);
        parentView = findViewById(R.id.parentView);
        if (CalculatorUtils.isLandscapeRotation(this)) {
            if (CalculatorUtils.isSpecialDevice(this) && !this.isInMultiWindowMode()) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else {
            if (isInMultiWindowMode()) {
                setNormalStatusBar();
            } else {
                setTransparentStatusBar();
            }
        }
        DisplayCutoutHelper.enableShortEdges(getWindow());
        DisplayCutoutHelper.bindTertiaryInsets(parentView);

        Intent intent = getIntent();
        handleIntent(intent);

        resources = getResources();

        setupViews();

        // On recreation, the fragment manager restores the fragment itself, so the existing one is
        // looked up instead of adding a duplicate.
        if (savedInstanceState == null) {
            convertFragment = UnitConvertBaseFragment.Companion.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, convertFragment, null)
                    .commit();
        } else {
            convertFragment =
                (UnitConvertBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        }

        // init mode
        mode = 2;

        CalculatorUtils.applyBottomSheetInsetsFix(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug("UnitConvertBaseActivity", "onCreateOptionsMenu()");
        // While system alpha adjustment is active, no menu is inflated and zoomMenuItem stays
        // null, so resetToolbar only restores the toolbar.
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            seekBarLayout.setVisibility(View.GONE);
            return false;
        }
        getMenuInflater().inflate(R.menu.zoom_setting_menu, menu);
        zoomMenuItem = menu.findItem(R.id.item_zoom_transparency);
        setupZoomMenu();
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes a pending auto-hide so it cannot run after destruction, and unbinds the insets
        // bound in onCreate.
        super.onDestroy();
        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(hideSeekBarTask);
        }
        DisplayCutoutHelper.unbindInsets(parentView);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Makes the same status-bar choice as onConfigurationChanged, but uses the multi-window
        // flag passed in rather than querying the activity.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (CalculatorUtils.isLandscapeRotation(this)) {
            if (CalculatorUtils.isSpecialDevice(this) && !isInMultiWindowMode) {
                setTransparentStatusBar();
            } else {
                setNormalStatusBar();
            }
        } else {
            if (isInMultiWindowMode) {
                setNormalStatusBar();
            } else {
                setTransparentStatusBar();
            }
        }
        setupViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on convertFragment having been set in onCreate. After the units are updated from
        // the intent, the fragment reloads to show the new values.
        handleIntent(intent);
        convertFragment.reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the item still goes to super for default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reapplies the default density each time the activity comes back from being stopped.
        CalculatorUtils.applyDefaultDensity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // saveTabPosition runs only on the first two resumes, and later resumes leave the stored
        // cutout size alone.
        if (resumeCount < 2) {
            resumeCount++;
            saveTabPosition();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Serves as the fallback for KeyDispatchUtils. It goes straight to the Activity's default
        // dispatch rather than this class's override, so it cannot loop back into the custom key
        // path.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Callback for a unit choice that carries an id for the selection, the chosen unit and that
     * unit's adapter position.
     */
    public interface OnUnitSelectListener {
        void onUnitSelected(
                int unitSelectId, UnitAdapter.Unit2 selectedUnit, int adapterPosition);
    }
}
