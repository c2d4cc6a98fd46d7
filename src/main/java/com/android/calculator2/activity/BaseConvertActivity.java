/*
 * Hosts a two-field number base converter. The user types into a source or a target field on an
 * on-screen keypad, and the other field shows the same value in its chosen base: binary, octal,
 * decimal or hexadecimal. onCreate reads the saved base names from shared preferences and builds
 * the four picker items. initView then inflates a layout that suits the current window shape and
 * wires the views, keypad, text watchers and base picker. isSrcFocused decides which field is the
 * input; that field's text watcher calls calculateUnit, which converts integer and fraction parts
 * separately through BigInteger and BaseConvertUtils. Window, fold and configuration changes save
 * the state and rebuild the content through refreshOnMultiWindowChange.
 */
package com.android.calculator2.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.UnitAdapter;
import chooseunit.ChooseBasePanel;
import chooseunit.MaxHeightPanelFragment;
import com.android.calculator2.ui.widget.BaseConvertGrid;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.InterceptFrameLayout;
import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;

import app.calculator.util.BaseConvertUtils;
import app.calculator.util.BitmapCache;
import app.calculator.util.CalculatorKeyListener;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.DensityUtils;
import app.calculator.util.DisplayCutoutHelper;
import app.calculator.util.FeatureFlags;
import app.calculator.util.KeyDispatchUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.NumberStringUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.ZoomTransparencySettings;

/**
 * Implements KeyEventFallback because dispatchKeyEvent passes this activity to KeyDispatchUtils as
 * its fallback, with handleKeyEvent as the fallback entry. Implements OnClickListener so that a
 * tap on either edit text reaches onClick, which gives that field focus.
 */
public class BaseConvertActivity extends BaseActivity implements View.OnClickListener, KeyDispatchUtils.KeyEventFallback {
    /**
     * Passed to CalculatorUtils.initKeyboard with the keypad, and set as click listener on the
     * clear and delete frames and images. initWithConvertMode points it at the ColorDisplay of the
     * focused field, so it is re-pointed each time focus moves or the views are rebuilt.
     */
    public CalculatorKeyListener displayUpdater;
    public COUIToolbar toolbar;
    public BaseConvertGrid keyboardGrid = null;
    public ColorDisplay srcDisplay = null;
    public ColorDisplay dstDisplay = null;
    public ImageView srcNextIcon = null;
    public ImageView dstNextIcon = null;
    public SharedPreferences prefs = null;
    /**
     * Picker entries built by buildBaseItems in index order: 0 BIN, 1 OCT, 2 DEC, 3 HEX.
     * srcBaseIndex and dstBaseIndex index straight into this list when state is saved, so the
     * order must agree with parseBaseIndex, getBaseLabel and mapToBasePosition.
     */
    public ArrayList baseItems = new ArrayList<>();
    public ActivityHandler uiHandler;
    public int screenHeightDp;
    public int screenWidthDp;
    public float fontScale;
    public int densityDpi;
    /**
     * Set by onMultiWindowModeChanged so the next onConfigurationChanged rebuilds the views even
     * when size, font scale and density compare equal. It is cleared once that rebuild has been
     * scheduled.
     */
    public boolean isConfigChanged = false;
    /**
     * Counts onResume calls up to two; setupTabLayoutListener runs only on the first two resumes.
     */
    public int resumeCount = 0;
    /**
     * Swaps the transparency seek bar back for the toolbar. It is posted with a 2000 ms delay when
     * the zoom menu item is tapped, cancelled when a drag starts, and removed in onDestroy so a
     * pending run does not reach the views after destruction.
     */
    public Runnable hideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBarLayout != null && seekBarLayout.getVisibility() != View.GONE) {
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    };
    public COUISeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Text of the focused field, carried across a rebuild or recreation. bindUnitData writes it
     * back into whichever field isSrcFocused selects. It starts as 1, the same starting value the
     * fields get.
     */
    public String savedInput = "1";
    public Toast toast = null;
    public UnitFocusChangeListener focusListener = null;
    public TextView dstNameView = null;
    public TextView srcNameView = null;
    public ArrayList digitButtons = new ArrayList<>();
    public String dstBaseName;
    /**
     * Index into baseItems of the target base; 2 is DEC, which matches dstDefaultName.
     */
    public int dstBaseIndex = 2;
    public String dstDefaultName = null;
    public COUIBottomSheetDialogFragment bottomSheet = null;
    /**
     * Written by onSaveInstanceState as 0, 1 or 2. It is 1 when the activity was stopped in
     * multi-window mode, 2 when CalculatorUtils.isFoldedWithOrientation held, and otherwise 0.
     * onRestart compares it with the current window state to decide whether to rebuild.
     */
    public int savedWindowState = 0;
    public Activity activity;
    public Context appContext;
    public MenuItem zoomMenuItem;
    public COUISeekBar seekBar;
    public Resources resources;
    public String srcBaseName;
    /**
     * Index into baseItems of the source base; 0 is BIN, which matches srcDefaultName.
     */
    public int srcBaseIndex = 0;
    public BaseItemClickListener itemClickListener = null;

    /**
     * isTabletMode and isSpecialMode are both recorded by initView.
     * ZoomWindowObserver.onZoomWindowShow skips its rebuild while either of them is true.
     */
    public boolean isTabletMode = false;
    public boolean isSpecialMode = false;
    /**
     * Set by onMultiWindowModeChanged. It is cleared by the posted rebuild or by onZoomWindowShow,
     * so a zoom-window show that follows a multi-window change does not start a second rebuild.
     */
    public boolean isMultiWindowChanged = false;

    /**
     * True until either field first gains focus. While it is true, the focus listener handles a
     * focus gain even on the field already marked as input, and bindUnitData leaves the initial
     * text colours as initUnitViews set them.
     */
    public boolean isFirstEnter = true;

    /**
     * Marks which field is the input: true means the source. It selects the field whose watcher
     * converts, the radix used for key dispatch, the display the keypad drives and which digit
     * keys are enabled.
     */
    public boolean isSrcFocused = true;

    public LinearLayout rateContentLayout;

    /**
     * Registered in onCreate, then unregistered and nulled in onDestroy. The observer keeps only a
     * weak reference back to this activity.
     */
    public IOplusZoomWindowObserver zoomWindowObserver = new ZoomWindowObserver(this);
    public ColorAdjustSizeEditText srcEditText = null;
    public ColorAdjustSizeEditText dstEditText = null;
    public String srcDefaultName = null;
    public String defaultBaseName;
    public LinearLayout currencyConvertLayout;
    public LinearLayout seekBarLayout;
    public View tabView;

    /**
     * Restores the stored transparency level into the bar, then attaches the listener. Each
     * progress change is stored through ZoomTransparencySettings, turned into an alpha with
     * sizeToAlpha and applied with applyZoomAlpha. Starting a drag cancels the pending auto-hide,
     * and ending a drag hides the bar at once and shows the toolbar again.
     */
    private void initSeekBar() {
        seekBar.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this));

        seekBarListener = new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar bar, int progress, boolean fromUser) {
                float curAlpha = ZoomTransparencySettings.sizeToAlpha(progress);
                ZoomTransparencySettings.setZoomTransparencySize(appContext, progress);
                // Uses the seekBar field rather than the bar argument; this listener is attached
                // only to seekBar, so both refer to the same widget.
                applyZoomAlpha(curAlpha, seekBar);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar bar) {
                LogUtils.debug("BaseConvertActivity", "onStartTrackingTouch");
                // Cancels the 2000 ms auto-hide so the bar stays visible while it is being
                // dragged.
                seekBarLayout.removeCallbacks(hideSeekBarRunnable);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar bar) {
                LogUtils.debug("BaseConvertActivity", "onStopTrackingTouch");
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Called from onCreateOptionsMenu once zoomMenuItem exists, which lets resetToolbar update the
     * item's visibility and the window alpha. Tapping the item replaces the toolbar with the seek
     * bar and schedules hideSeekBarRunnable after 2000 ms. Returning false also leaves the tap to
     * normal menu handling.
     */
    private void initToolbar2() {

        resetToolbar();
        LogUtils.debug("BaseConvertActivity", "initToolbar()");
        initSeekBar();
        zoomMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toolbar.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                seekBar.setVisibility(View.VISIBLE);
                seekBarLayout.postDelayed(hideSeekBarRunnable, 2000);
                return false;
            }
        });

    }

    /**
     * Builds the content area from scratch; refreshOnMultiWindowChange empties rateContentLayout
     * before calling it again. The order after inflation matters. setupUnitListeners looks the
     * unit views up in the freshly inflated layout. restoreBottomSheetListener sets up the keypad
     * and reattaches the picker. bindUnitData then fills the fields and enables digits, and
     * displayUpdater is pointed at the focused display last.
     */
    private void initView() {
        LogUtils.debug("BaseConvertActivity", "initView()");
        PrefsCache.clear(this);
        BitmapCache.clear();
        findBaseViews();
        boolean isZoomWindow = PrefsCache.isFlashCardZoom(this);
        int[] screenSize = LayoutUtils.resolveScreenSize(activity, true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isTabletMode = isZoomWindow;
        isSpecialMode = PrefsCache.isFoldedOrCompact(activity);
        boolean isMultiLayout;
        if (isZoomWindow) {
            inflateZoomLayout(inflater);
            isMultiLayout = false;
        } else {
            int windowMode = PrefsCache.getWindowModeType(this);
            // A folded screen in multi-window mode counts as window mode type 0 for the layout
            // choice below.
            if (PrefsCache.isFoldedMultiWindow(this)) {
                windowMode = 0;
            }
            boolean isSmallDefault = !PrefsCache.isLargeScreenFolded(appContext) && windowMode == 0 && !PrefsCache.isTablet();
            // && binds tighter than ||, so this reads as (in multi-window and mode type not 3 or
            // 4) or isSmallDefault. Example: a non-tablet, non-large-folded screen in mode type 0
            // outside multi-window has isSmallDefault true and still gets the multi layout, unless
            // pocket full screen forces the default layout.
            boolean useMultiLayout = isInMultiWindowMode() && windowMode != 3 && windowMode != 4 || isSmallDefault;
            boolean forceDefaultLayout = PrefsCache.isPocketFullScreen(appContext);
            if (useMultiLayout && !forceDefaultLayout) {
                inflater.inflate(R.layout.base_multi_convert, rateContentLayout, true);
                setupRefreshHeader(screenSize, windowMode);
                isMultiLayout = true;
            } else {
                inflater.inflate(R.layout.base_convert_default, rateContentLayout, true);
                setupUnitLayouts(rateContentLayout, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
                isMultiLayout = false;
            }
        }
        setupUnitListeners(isMultiLayout);
        restoreBottomSheetListener();
        // Zoom sizes are applied after setupUnitListeners because updateUnitSizes needs
        // srcNameView, the next icons and the edit texts to be bound already.
        if (isZoomWindow) {
            applyRateLayout();
        }
        bindUnitData();
        updateClearDeleteSizes();
        // The keypad drives the display of whichever field was the input before the rebuild.
        // isSrcFocused is restored from the bundle in onCreate and is kept unchanged across
        // refreshes.
        if (isSrcFocused) {
            displayUpdater.initWithConvertMode(appContext, srcDisplay, false, true);
        } else {
            displayUpdater.initWithConvertMode(appContext, dstDisplay, false, true);
        }
        LinearLayout refreshHeader = (LinearLayout) findViewById(R.id.refresh_list_header);
        // On compact-height screens the header gets a dedicated start and end padding and no
        // vertical padding.
        if (refreshHeader != null && CalculatorUtils.isScreenHeightCompact(appContext)) {
            refreshHeader.setPadding(appContext.getResources()
                            .getDimensionPixelOffset(R.dimen.multi_port_convert_layout_padding_start_end_dragonfly),
                    0,
                    appContext.getResources()
                            .getDimensionPixelOffset(R.dimen.multi_port_convert_layout_padding_start_end_dragonfly),
                    0);
        }
    }

    /**
     * Turns a baseItems index into the radix used by the edit texts and by key dispatch. 0 becomes
     * 2, 1 becomes 8, 2 becomes 10 and 3 becomes 16. Any other index falls back to 10.
     */
    public final int mapToBasePosition(int index) {
        int basePosition;
        switch (index) {
            case 0:
                basePosition = 2;
                break;
            case 1:
                basePosition = 8;
                break;
            case 2:
                basePosition = 10;
                break;
            case 3:
                basePosition = 16;
                break;

            default:
                basePosition = 10;
                break;
        }
        LogUtils.debug("BaseConvertActivity", "  basePosition = " + basePosition + "   position = " + index);
        return basePosition;
    }

    /**
     * Enables uniform auto-size text on the key from 4 dp to 32 dp in 2 dp steps when
     * CalculatorUtils.isRotationMatched holds, and from 4 dp up to 40 dp otherwise.
     */
    public final void applyButtonStyle(COUIButton button) {
        if (CalculatorUtils.isRotationMatched(this)) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 4, 32, 2, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 4, 40, 2, TypedValue.COMPLEX_UNIT_DIP);

        }
    }

    /**
     * Cancels the previous toast first, so repeated long-press copies replace the message rather
     * than queue several.
     */
    public final void showCopiedToast() {
        if (toast != null) {
            toast.cancel();
        }
        toast = CalculatorUtils.makeStyledToast(appContext, resources.getString(R.string.result_had_been_copy));
        toast.show();

    }

    /**
     * Binds the name, edit text, display and next-icon views from rateContentLayout, so it must
     * run after inflation. The source text starts in the primary colour and the target in the
     * neutral one, matching the source as default input. Large folded or pad layouts get fold
     * margins and wider, auto-sized name text, but only outside multi-window and outside a
     * flash-card zoom whose aspect ratio type is not 3.
     */
    public final void initUnitViews(boolean isMultiWindow) {
        srcNameView = (TextView) rateContentLayout.findViewById(R.id.unit_src_name);
        dstNameView = (TextView) rateContentLayout.findViewById(R.id.unit_dst_name);
        srcEditText = (ColorAdjustSizeEditText) rateContentLayout.findViewById(R.id.unit_src_edit_text);
        srcEditText.setMoreLine(true);
        dstEditText = (ColorAdjustSizeEditText) rateContentLayout.findViewById(R.id.unit_dst_edit_text);
        dstEditText.setMoreLine(true);
        srcEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, com.garberex.appcompat.R.attr.couiColorPrimary));
        dstEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorPrimaryNeutral));
        srcEditText.setAlpha(1.0f);
        dstEditText.setAlpha(1.0f);
        srcDisplay = (ColorDisplay) rateContentLayout.findViewById(R.id.unit_src_display);
        dstDisplay = (ColorDisplay) rateContentLayout.findViewById(R.id.unit_dst_display);
        srcDisplay.configureEditor();
        dstDisplay.configureEditor();
        srcNextIcon = (ImageView) rateContentLayout.findViewById(R.id.unit_src_next);
        dstNextIcon = (ImageView) rateContentLayout.findViewById(R.id.unit_dst_next);
        boolean landspaceOrFold = PrefsCache.isFlashCardZoom(activity) && PrefsCache.getAspectRatioType(activity) != 3;
        if ((PrefsCache.isLargeScreenFolded(appContext) || PrefsCache.shouldUsePadLayout(appContext)) && !isMultiWindow && !landspaceOrFold) {
            LinearLayout srcRelativeLayout = (LinearLayout) rateContentLayout.findViewById(R.id.unit_src_relative_layout);
            LinearLayout dstRelativeLayout = (LinearLayout) rateContentLayout.findViewById(R.id.unit_dst_relative_layout);
            setFoldMargins(srcRelativeLayout);
            ViewGroup.MarginLayoutParams dstLayoutParams = (ViewGroup.MarginLayoutParams) dstRelativeLayout.getLayoutParams();
            dstLayoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start),
                    resources.getDimensionPixelOffset(R.dimen.convert_fold_item_margin_top),
                    resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end),
                    resources.getDimensionPixelSize(R.dimen.convert_item_margin_padding_bottom));
            dstRelativeLayout.setLayoutParams(dstLayoutParams);
            setFoldMargins(dstRelativeLayout);
            srcNameView.setMaxWidth(resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            dstNameView.setMaxWidth(resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width));
            if (!isMultiWindow) {
                CalculatorUtils.setAutoTextSize(srcNameView, appContext, R.dimen.TD09, 2);
                CalculatorUtils.setAutoTextSize(dstNameView, appContext, R.dimen.TD09, 2);
            }
        }

        // In right-to-left locales the next chevrons are mirrored, while both number fields keep
        // left-to-right text direction.
        if (CalculatorUtils.isRtl() == true) {
            Drawable rtlNextIcon = resources.getDrawable(R.drawable.coui_btn_next_rtl);
            srcNextIcon.setImageDrawable(rtlNextIcon);
            dstNextIcon.setImageDrawable(rtlNextIcon);
            srcEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            dstEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * Scales the zoom clear and delete images by BaseConvertGrid's key scale. At a scale of 1 or
     * more it passes zeros with shouldUseScaledSize false. Otherwise each size is the resource
     * value times the scale, truncated: a 60 px resource at scale 0.75 gives 45 px.
     * applyClearDeleteLayout sizes the clear image from the first two values and the delete image
     * from deleteHeight and deleteWidthMin.
     */
    public final void updateClearDeleteSizes() {

        int clearMinHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height);
        int clearMinWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width);
        int delMaxHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_del);
        int clearMaxHeight = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_cls);
        int deleteMaxWidth = getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_cls);

        float scaleY = BaseConvertGrid.Companion.getKeyScale();
        if (scaleY >= 1.0f) {
            applyClearDeleteLayout(0, 0, 0, 0, 0, false);
        } else {
            int clearHeight = (int) (clearMaxHeight * scaleY);
            int clearWidth = (int) (deleteMaxWidth * scaleY);
            int deleteHeight = (int) (delMaxHeight * scaleY);
            int deleteWidth = (int) (clearMinHeight * scaleY);
            int deleteWidthMin = (int) (scaleY * clearMinWidth);
            applyClearDeleteLayout(clearHeight, clearWidth, deleteHeight, deleteWidth, deleteWidthMin, true);
        }

    }

    /**
     * Sizes the two zoom images, then wires the clear and delete frames so taps reach
     * displayUpdater and touches are mirrored on the convert buttons. Three cases set the size. A
     * flash-card zoom with a positive digit0Height, or a cramped window of mode type 5, uses
     * CalculatorUtils.getSizedDimen. A scaled keyboard uses the passed sizes. Otherwise a nonzero
     * deleteWidth resets both images to the minimum size, and zero leaves them untouched.
     */
    public final void applyClearDeleteLayout(int clearHeight, int clearWidth, int deleteHeight,
                                             int deleteWidth, int deleteWidthMin,
                                             boolean shouldUseScaledSize) {

        COUIButton convertClear = (COUIButton) findViewById(R.id.convert_clear);
        COUIButton convertZoomClearImg = (COUIButton) findViewById(R.id.convert_zoom_clear_img);
        COUIButton convertDelete = (COUIButton) findViewById(R.id.convert_delete);
        COUIButton convertZoomDeleteImg = (COUIButton) findViewById(R.id.convert_zoom_delete_img);
        COUIButton digit0 = (COUIButton) findViewById(R.id.digit_0);


        // The 0 key's text size plus 3 dp; it serves only as the positive-height test below.
        int digit0Height = (int) digit0.getTextSize() + getResources().getDimensionPixelOffset(R.dimen.dimens_3dp);

        boolean isTabletMode = PrefsCache.isFlashCardZoom(appContext);
        int size = PrefsCache.getAspectRatioType(appContext);

        boolean zoomTabletNeedCut = false;
        // In window mode type 5 the window size is converted to dp. A width under 300, or a width
        // under 360 with a height over 700, takes the cut path. Example: 340 × 720 dp passes the
        // second test, while 340 × 600 dp passes neither.
        if (PrefsCache.getWindowModeType(this) == 5) {
            int[] zoomSize = PrefsCache.getWindowSize(this);
            int dpWidth = DensityUtils.pxToDp(this, zoomSize[0]);
            int dpHeight = DensityUtils.pxToDp(this, zoomSize[1]);

            boolean narrowSmall = dpWidth < 300;
            boolean narrowButShort = dpWidth < 360 && dpHeight > 700;

            if (narrowSmall || narrowButShort) {
                digit0Height = (int) digit0.getTextSize();
                zoomTabletNeedCut = true;
            }
        }

        // Example: with baseSize 100 px, sDefaultScale 0.9 and 4 dp equal to 10 px, clearSize is
        // 90. The clear image becomes 90 × 90, and the delete image becomes 80 high by 90 wide,
        // since setButtonSize takes height before width.
        if (isTabletMode && digit0Height > 0 || zoomTabletNeedCut) {

            int baseSize = CalculatorUtils.getSizedDimen(appContext, size);
            int deltaDp = appContext.getResources().getDimensionPixelOffset(R.dimen.dimens_4dp);

            int clearSize = (int) (baseSize * CalculatorUtils.sDefaultScale);
            int deleteWidthOnly = clearSize - deltaDp;
            setButtonSize(convertZoomClearImg, true, clearSize, clearSize);
            setButtonSize(convertZoomDeleteImg, true, deleteWidthOnly, clearSize);
        } else {
            if (shouldUseScaledSize) {
                FrameLayout.LayoutParams layoutParamsClear =
                        (FrameLayout.LayoutParams) convertZoomClearImg.getLayoutParams();
                FrameLayout.LayoutParams layoutParamsDelete =
                        (FrameLayout.LayoutParams) convertZoomDeleteImg.getLayoutParams();
                layoutParamsClear.height = clearHeight;
                layoutParamsClear.width = clearWidth;
                layoutParamsDelete.height = deleteHeight;
                layoutParamsDelete.width = deleteWidthMin;
                convertZoomClearImg.setLayoutParams(layoutParamsClear);
                convertZoomDeleteImg.setLayoutParams(layoutParamsDelete);
            } else if (deleteWidth != 0) {
                setButtonSize(convertZoomClearImg, false, 0, 0);
                setButtonSize(convertZoomDeleteImg, false, 0, 0);
            }
        }

        InterceptFrameLayout convertClearFrameLayout =
                (InterceptFrameLayout) findViewById(R.id.frameLayout_convert_clear);
        InterceptFrameLayout zoomDelFrameLayout =
                (InterceptFrameLayout) findViewById(R.id.frameLayout_convert_zoom_delete);

        convertClearFrameLayout.setOnClickListener(displayUpdater);
        zoomDelFrameLayout.setOnClickListener(displayUpdater);
        convertZoomClearImg.setOnClickListener(displayUpdater);
        convertZoomDeleteImg.setOnClickListener(displayUpdater);


        // Forwards each touch on the clear frame to the convert_clear button, together with the
        // frame's move-down state. It returns false so the frame's own click handling still runs
        // and reaches displayUpdater.
        convertClearFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                convertClear.setMoveDown(convertClearFrameLayout.getMoveDown());
                convertClear.onTouchEvent(event);
                return false;
            }
        });

        // Same forwarding for the delete frame, which passes its touches and move-down state to
        // convert_delete.
        zoomDelFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                convertDelete.setMoveDown(zoomDelFrameLayout.getMoveDown());
                convertDelete.onTouchEvent(event);
                return false;
            }
        });

        convertZoomClearImg.setKeyUpFeedback(false);
        convertZoomDeleteImg.setKeyUpFeedback(false);

        convertClear.setAssociationView(convertZoomClearImg);
        convertDelete.setAssociationView(convertZoomDeleteImg);
    }

    /**
     * Collects the 2–9 and A–F keys in ascending value, 14 buttons in all. setDigitsEnabled
     * enables a prefix of this list, so this order is what makes each base's digit limit work. 0
     * and 1 are not in the list, so setDigitsEnabled never disables them.
     */
    public final void collectDigitButtons() {
        COUIButton digit2 = (COUIButton) findViewById(R.id.digit_2);
        COUIButton digit3 = (COUIButton) findViewById(R.id.digit_3);
        COUIButton digit4 = (COUIButton) findViewById(R.id.digit_4);
        COUIButton digit5 = (COUIButton) findViewById(R.id.digit_5);
        COUIButton digit6 = (COUIButton) findViewById(R.id.digit_6);
        COUIButton digit7 = (COUIButton) findViewById(R.id.digit_7);
        COUIButton digit8 = (COUIButton) findViewById(R.id.digit_8);
        COUIButton digit9 = (COUIButton) findViewById(R.id.digit_9);
        COUIButton digitA = (COUIButton) findViewById(R.id.digit_a);
        COUIButton digitB = (COUIButton) findViewById(R.id.digit_b);
        COUIButton digitC = (COUIButton) findViewById(R.id.digit_c);
        COUIButton digitD = (COUIButton) findViewById(R.id.digit_d);
        COUIButton digitE = (COUIButton) findViewById(R.id.digit_e);
        COUIButton digitF = (COUIButton) findViewById(R.id.digit_f);

        digitButtons.clear();
        digitButtons.add(digit2);
        digitButtons.add(digit3);
        digitButtons.add(digit4);
        digitButtons.add(digit5);
        digitButtons.add(digit6);
        digitButtons.add(digit7);
        digitButtons.add(digit8);
        digitButtons.add(digit9);
        digitButtons.add(digitA);
        digitButtons.add(digitB);

        digitButtons.add(digitC);
        digitButtons.add(digitD);
        digitButtons.add(digitE);
        digitButtons.add(digitF);
    }

    /**
     * Rounds the source and target cards' corners using the given dimension resources and a 0.99
     * factor, and gives the name rows a press ripple. Each lookup is null-checked, so a layout
     * that lacks one of these views is simply skipped.
     */
    public final void setupUnitLayouts(LinearLayout content, int baseDim1, int baseDim2) {
        View unit_dst_relative_layout = content.findViewById(R.id.unit_dst_relative_layout);
        View unit_src_relative_layout = content.findViewById(R.id.unit_src_relative_layout);
        if (unit_dst_relative_layout != null) {
            CalculatorUtils.applyRoundCorner(unit_dst_relative_layout, baseDim1, baseDim2, 0.99f);
        }
        if (unit_src_relative_layout != null) {
            CalculatorUtils.applyRoundCorner(unit_src_relative_layout, baseDim1, baseDim2, 0.99f);
        }

        View unit_dst_linear_layout = content.findViewById(R.id.unit_dst_linear_layout);
        if (unit_dst_linear_layout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(unit_dst_linear_layout, false);
        }
        View unit_src_linear_layout = content.findViewById(R.id.unit_src_linear_layout);
        if (unit_src_linear_layout != null) {
            COUITextViewCompatUtil.setPressRippleDrawable(unit_src_linear_layout, false);
        }
    }

    /**
     * Rebuilds the picker list from the base_function_item string array, appending a code to each
     * name. Index 0 gets BIN, 1 OCT, 2 DEC, and every later index HEX. With a four-entry array the
     * last item is named '<localized name> HEX' with unit key HEX, which parseBaseIndex maps back
     * to 3.
     */
    public final void buildBaseItems() {
        if (baseItems == null) {
            baseItems = new ArrayList();
        } else if (!baseItems.isEmpty()) {
            baseItems.clear();
        }

        String[] values = resources.getStringArray(R.array.base_function_item);
        for (int i = 0; i < values.length; i++) {
            String baseName = values[i];
            String codeKey = "";
            if (i == 0) {
                codeKey = "BIN";
            } else if (i == 1) {
                codeKey = "OCT";
            } else if (i == 2) {
                codeKey = "DEC";
            } else {
                codeKey = "HEX";
            }

            baseName = baseName + " " + codeKey;

            UnitAdapter.Unit2 item = new UnitAdapter.Unit2();
            item.setSelected(false);
            item.setUnitName(baseName);

            item.setViewType(1);
            item.setFactor(1.0d);
            item.setUnitKey(codeKey);
            baseItems.add(item);
        }


    }

    /**
     * Writes the starting value 1 into the field. In a flash-card zoom whose aspect ratio type is
     * not 3, only the text is set. Otherwise the smaller multi-currency text size is used when
     * LayoutUtils.fitsLayout holds or the screen is under 480 dp high, and the TD18 size in all
     * other cases.
     */
    public final void initInputText(EditText editText) {
        if (PrefsCache.isFlashCardZoom(activity) && PrefsCache.getAspectRatioType(activity) != 3) {
            editText.setText("1");
            return;
        }
        int[] size = LayoutUtils.resolveScreenSize(appContext, false);
        int zoomModeType = PrefsCache.getWindowModeType(appContext);
        boolean smallScreenHeight = DensityUtils.pxToDp(appContext, size[1]) < 480;
        boolean cannotFitLargeLayout = LayoutUtils.fitsLayout(appContext, size, zoomModeType, false) || smallScreenHeight;

        editText.setText("1");
        if (cannotFitLargeLayout) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) resources.getDimensionPixelSize(R.dimen.multi_currency_name_src_display));
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) resources.getDimensionPixelSize(R.dimen.TD18));

        }


    }

    /** Keeps the focused field's text in savedInput, which bindUnitData puts back. */
    private void saveFocusedInput() {
        if (isSrcFocused && srcEditText != null) {
            savedInput = srcEditText.getText().toString();
        }
        if (!isSrcFocused && dstEditText != null) {
            savedInput = dstEditText.getText().toString();
        }
    }

    /**
     * Saves the base choice to preferences and the focused text to savedInput before anything is
     * torn down. It then posts the rebuild to uiHandler, so it runs after the current callback
     * returns. The posted task resets density, empties rateContentLayout, reruns initView (which
     * reads savedInput back) and clears isMultiWindowChanged. With false it does nothing.
     */
    public void refreshOnMultiWindowChange(boolean isZoomResized) {
        LogUtils.debug("BaseConvertActivity", "multiWindowModeChangedToRefreshUi  isChanged=" + isZoomResized);
        if (isZoomResized) {
            saveUnitState();
            saveFocusedInput();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CalculatorUtils.applyDefaultDensity(appContext);
                    rateContentLayout.removeAllViews();

                    initView();
                    isMultiWindowChanged = false;
                }
            });
        }
    }

    /**
     * Links the two fields one direction at a time. Each watcher acts only when its own field is
     * the input, so writing the result into the other field fires that field's watcher with
     * nothing to do, and the fields cannot update each other in a loop. Example with source HEX
     * and target DEC: typing 1A into the source runs calculateUnit, and the target shows 26.
     */
    public final void addInputWatchers() {

        srcEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isSrcFocused) {
                    String inputStrSrc = BaseConvertUtils.reviseInput(s.toString());
                    LogUtils.debug("BaseConvertActivity", " afterTextChanged inputStrSrc=" + inputStrSrc);
                    // When the source base name equals defaultBaseName, the revised text is copied
                    // across without conversion.
                    if (TextUtils.equals(srcBaseName, defaultBaseName)) {
                        dstEditText.setTextWithTypeFace(inputStrSrc);
                    } else {
                        String result = calculateUnit(inputStrSrc, true);//进制转换
                        dstEditText.setTextWithTypeFace(result);
                    }

                }
            }
        });


        dstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Mirror of the source watcher. The target's text is converted with isSrc false,
                // which makes calculateUnit's helpers read the target base as the input base.
                if (!isSrcFocused) {
                    String inputStrSrc = BaseConvertUtils.reviseInput(s.toString());
                    LogUtils.debug("BaseConvertActivity", " afterTextChanged inputStrSrc=" + inputStrSrc);
                    if (TextUtils.equals(srcBaseName, defaultBaseName)) {
                        srcEditText.setTextWithTypeFace(inputStrSrc);
                    } else {
                        String result = calculateUnit(inputStrSrc, false);//进制转换
                        srcEditText.setTextWithTypeFace(result);
                    }


                }
            }
        });
    }


    /**
     * Nulling the field after unregistering makes any later call a no-op.
     */
    public final void unregisterZoomObserver() {
        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomWindowObserver);
            zoomWindowObserver = null;
        }
    }

    /**
     * The edit texts start non-focusable. The first tap makes the view focusable and requests
     * focus, which fires UnitFocusChangeListener to switch the input side. A view that already has
     * focus is left alone.
     */
    public final void focusOnTouch(View v) {
        if (!v.hasFocus()) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    /**
     * Key-down events go to KeyDispatchUtils with the radix of the input field, displayUpdater and
     * this activity as fallback; for example, a focused HEX source sends 16. Other actions take
     * the normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isSrcFocused) {
                return KeyDispatchUtils.dispatchKeyToButton(mapToBasePosition(srcBaseIndex), event, this, displayUpdater, this);
            } else {
                return KeyDispatchUtils.dispatchKeyToButton(mapToBasePosition(dstBaseIndex), event, this, displayUpdater, this);
            }
        } else {
            LogUtils.debug("BaseConvertActivity", "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
            return super.dispatchKeyEvent(event);
        }

    }

    /**
     * Calls the superclass dispatch directly, skipping the override above, so an event handed back
     * here is not routed to KeyDispatchUtils again.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores both base names and unit keys under the keys that onCreate reads back. commit writes
     * synchronously. srcBaseIndex and dstBaseIndex must lie within baseItems, or get throws.
     */
    public final void saveUnitState() {
        LogUtils.debug("BaseConvertActivity", "saveStates（）");
        SharedPreferences sharedPreferences = null;
        if (appContext != null && prefs != null) {
            sharedPreferences = prefs;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("base_name_src_key", srcBaseName);
            editor.putString("unit_name_src_code", ((UnitAdapter.Unit2) baseItems.get(srcBaseIndex)).getUnitKey());
            editor.putString("base_name_dst_key", dstBaseName);
            editor.putString("unit_name_dst_code", ((UnitAdapter.Unit2) baseItems.get(dstBaseIndex)).getUnitKey());
            editor.commit();
        }
    }

    /**
     * Replaces only the start and end margins with the fold paddings, keeping the top and bottom
     * margins.
     */
    public final void setFoldMargins(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start));
        layoutParams.setMarginEnd(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end));
        view.setLayoutParams(layoutParams);
    }


    /**
     * Dismisses any open sheet before showing a new one, so only one picker is up at a time. The
     * 'bottom sheet' tag is the one restoreBottomSheetListener searches for after recreation.
     */
    public final void showMainPanel(COUIPanelFragment fragment) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        bottomSheet = new COUIBottomSheetDialogFragment();
        bottomSheet.setMainPanelFragment(fragment);
        bottomSheet.show(getSupportFragmentManager(), "bottom sheet");
    }

    /**
     * A long press on either field copies its raw text to the clipboard and shows the copied
     * toast. Returning true consumes the long press, even when no clipboard service is returned.
     */
    public final void initLongClickListeners() {

        srcEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String unitStr = srcEditText.getText().toString();
                ClipboardManager clip = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("unit_clip_label", unitStr));
                    showCopiedToast();
                }
                return true;
            }
        });

        dstEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String unitStr = dstEditText.getText().toString();
                ClipboardManager clip = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("unit_clip_label", unitStr));
                    showCopiedToast();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        focusOnTouch(v);
    }

    /**
     * Landscape gets a transparent status bar only on a special device outside multi-window;
     * portrait gets one only outside multi-window. The views are rebuilt when isConfigChanged is
     * set, size, font scale or density differ from the stored values, or pocket full screen holds.
     * fontScale and densityDpi are not filled in onCreate, so they start at zero, and the first
     * change with a nonzero font scale rebuilds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (CalculatorUtils.isSpecialDevice(this) && !isInMultiWindowMode()) {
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
        if (isConfigChanged || newConfig.screenHeightDp != screenHeightDp ||
                newConfig.screenWidthDp != screenWidthDp ||
                CalculatorUtils.isPocketFullScreen(appContext) ||
                newConfig.fontScale != fontScale ||
                newConfig.densityDpi != densityDpi) {
            LogUtils.debug("BaseConvertActivity", " onConfigurationChanged ");
            screenHeightDp = newConfig.screenHeightDp;
            screenWidthDp = newConfig.screenWidthDp;
            fontScale = newConfig.fontScale;
            densityDpi = newConfig.densityDpi;
            refreshOnMultiWindowChange(true);
            isConfigChanged = false;
        } else {

            LogUtils.debug("BaseConvertActivity", "onConfigurationChanged ExchangeRateActivity currentWindowMetrics , " + newConfig);
        }
    }

    /**
     * appContext and activity are set first because later helpers read them, and the content view
     * is set before initView looks views up. Saved state is restored before initView so
     * bindUnitData puts the right text into the right field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("BaseConvertActivity", " onCreate()");
        appContext = this;
        activity = this;

        if (zoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(zoomWindowObserver);
        }

        setContentView(R.layout.activity_base_convert);
        resources = getResources();
        uiHandler = new ActivityHandler(this);

        itemClickListener = new BaseItemClickListener(this);

        displayUpdater = new CalculatorKeyListener();
        screenHeightDp = getResources().getConfiguration().screenHeightDp;
        screenWidthDp = getResources().getConfiguration().screenWidthDp;
        if (savedInstanceState != null) {
            savedInput = savedInstanceState.getString("save_base_input", "1");
            isSrcFocused = savedInstanceState.getBoolean("base_name_focus", true);
            isFirstEnter = savedInstanceState.getBoolean("first_enter", true);
        }
        srcDefaultName = resources.getString(R.string.unit_base_two) + " BIN";
        dstDefaultName = resources.getString(R.string.unit_base_ten) + " DEC";
        prefs = activity.getSharedPreferences("unit_convert_sp",
                Context.MODE_PRIVATE);
        srcBaseName = prefs.getString("base_name_src_key", srcDefaultName);
        dstBaseName = prefs.getString("base_name_dst_key", dstDefaultName);
        LogUtils.debug("BaseConvertActivity", "mBaseSrcDefault = " + srcBaseName +
                "  mBaseDstDefault = " + dstBaseName);

        // Stored names are turned into an index and then replaced by getBaseLabel's text, so a
        // name saved under another language shows in the current one. A stored name without BIN,
        // OCT or HEX becomes DEC.
        srcBaseIndex = parseBaseIndex(srcBaseName);
        dstBaseIndex = parseBaseIndex(dstBaseName);
        srcBaseName = getBaseLabel(srcBaseIndex);
        dstBaseName = getBaseLabel(dstBaseIndex);
        LogUtils.debug("BaseConvertActivity", "mBaseSrcPosition = " + srcBaseIndex + "  mBaseDstPosition = " + dstBaseIndex);
        buildBaseItems();

        initView();
        if (CalculatorUtils.isLandscapeRotation(this)) {
            if (CalculatorUtils.isSpecialDevice(this) && !isInMultiWindowMode()) {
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
        DisplayCutoutHelper.bindTertiaryInsets(currencyConvertLayout);
        CalculatorUtils.applyBottomSheetInsetsFix(this, false);
    }

    /**
     * When FeatureFlags reports the system alpha adjustment, the seek bar is hidden and false is
     * returned, so no menu is shown. Otherwise the zoom menu is inflated and its item is wired
     * through initToolbar2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug("BaseConvertActivity", "onCreateOptionsMenu()");

        if (FeatureFlags.getSystemAlphaAdjustState()) {
            seekBarLayout.setVisibility(View.GONE);
            return false;
        }
        getMenuInflater().inflate(R.menu.zoom_setting_menu, menu);


        zoomMenuItem = menu.findItem(R.id.item_zoom_transparency);

        initToolbar2();

        return true;
    }

    /**
     * Removing hideSeekBarRunnable keeps a delayed hide from touching the views after destruction.
     * The zoom observer is unregistered and the bitmap cache cleared after the superclass call.
     */
    @Override
    public void onDestroy() {
        if (seekBar != null) {
            seekBarListener = null;
            seekBar.setOnSeekBarChangeListener((COUISeekBar.OnSeekBarChangeListener) null);
        }
        super.onDestroy();
        if (seekBarLayout != null) {
            seekBarLayout.removeCallbacks(hideSeekBarRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet = null;
        }

        unregisterZoomObserver();
        BitmapCache.clear();

    }

    /**
     * Updates the status bar the same way as onConfigurationChanged, then sets both flags.
     * isConfigChanged makes the following configuration change rebuild, and isMultiWindowChanged
     * tells onZoomWindowShow that a rebuild is under way. An immediate rebuild happens only on
     * entering multi-window mode or when isPocketStudioTablet holds.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        LogUtils.debug("BaseConvertActivity", " onMultiWindowModeChanged " + isInMultiWindowMode);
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
        isMultiWindowChanged = true;
        isConfigChanged = true;
        boolean isPocketStudio = CalculatorUtils.isPocketStudioTablet(appContext);
        if (isInMultiWindowMode || isPocketStudio) {
            refreshOnMultiWindowChange(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the converter.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets density, then compares the window state saved in onSaveInstanceState with the current
     * one. Saved 0 and now multi-window or folded, saved 1 and no longer multi-window, or saved 2
     * and no longer folded each trigger a rebuild. Example: stopped in split screen (1) and
     * restarted full screen, so isRefreshUiByFoldMode is true.
     */
    @Override
    public void onRestart() {
        LogUtils.debug("BaseConvertActivity", "onRestart");
        super.onRestart();
        CalculatorUtils.applyDefaultDensity(this);

        boolean isRefreshUibyMultiWindowMode = false;
        if (savedWindowState == 0) {
            if (isInMultiWindowMode() ||
                    CalculatorUtils.isFoldedWithOrientation(appContext, CalculatorUtils.isFoldedLandscape(appContext))) {
                isRefreshUibyMultiWindowMode = true;
            }
        }

        boolean isRefreshUiByFoldMode = false;
        if (savedWindowState == 1 && !isInMultiWindowMode()) {
            isRefreshUiByFoldMode = true;
        }
        boolean isRefreshUiByUnFoldMode = false;
        if (savedWindowState == 2 &&
                !CalculatorUtils.isFoldedWithOrientation(appContext, CalculatorUtils.isFoldedLandscape(appContext))) {
            isRefreshUiByUnFoldMode = true;
        }

        if (isRefreshUibyMultiWindowMode || isRefreshUiByFoldMode || isRefreshUiByUnFoldMode) {
            refreshOnMultiWindowChange(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeCount < 2) {
            resumeCount++;
            setupTabLayoutListener();
        }

    }

    /**
     * Writes the same preference entries as saveUnitState, then puts the focused text, focus side
     * and first-enter flag in the bundle under the keys onCreate reads. savedWindowState is reset
     * to 0, then set to 1 for multi-window or 2 for folded, with multi-window taking priority.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtils.debug("BaseConvertActivity", "saveStates（）");
        SharedPreferences sharedPreferences = null;
        savedWindowState = 0;
        if (prefs != null) {
            sharedPreferences = prefs;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("base_name_src_key", srcBaseName);
            editor.putString("unit_name_src_code", ((UnitAdapter.Unit2) baseItems.get(srcBaseIndex)).getUnitKey());
            editor.putString("base_name_dst_key", dstBaseName);
            editor.putString("unit_name_dst_code", ((UnitAdapter.Unit2) baseItems.get(dstBaseIndex)).getUnitKey());
            editor.commit();
        }
        saveFocusedInput();
        bundle.putString("save_base_input", savedInput);
        bundle.putBoolean("base_name_focus", isSrcFocused);
        bundle.putBoolean("first_enter", isFirstEnter);
        if (isInMultiWindowMode()) {
            savedWindowState = 1;
        } else if (CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isFoldedLandscape(getApplicationContext()))) {
            savedWindowState = 2;
        }
    }

    /**
     * Acts only when no cutout size is known yet (zero or less), window mode type is 6 and tabView
     * exists. It waits for the next layout pass, reads tabView's top on screen and hands it to
     * CalculatorUtils.updateCutoutSize. The listener removes itself on its first call, so the
     * measurement runs once.
     */
    public final void setupTabLayoutListener() {
        boolean builtinMode = CalculatorUtils.getCutoutSize() <= 0;
        if (tabView != null && PrefsCache.getWindowModeType(appContext) == 6) {
            if (builtinMode) {
                tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //tabView在屏幕中的位置
                        int[] location = new int[2];
                        tabView.getLocationOnScreen(location);
                        tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        CalculatorUtils.updateCutoutSize(appContext, location[1]);
                    }
                });
            }
        }
    }

    /**
     * Positions the two cards for a tablet in window mode type 0. Card height is (height × 0.22 −
     * gap) / 2 when wider than 840 dp, else (height / 4 − gap) / 2, dividing height by 4 as an
     * integer first. Height 1600 px with a 30 px gap gives (400 − 30) / 2 = 185. With rotation
     * matched, cards are 96 dp high and indented two column-and-gap steps: width 2000, insets 100,
     * gap 30 give column 122 and start margin 404.
     */
    public final void updateUnitLayoutParams() {
        int clearMinHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int delMaxHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
        int deleteMaxWidth = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp);
        int unitDstMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_16dp);
        View unit_src_relative_layout = rateContentLayout.findViewById(R.id.unit_src_relative_layout);
        View unit_dst_relative_layout = rateContentLayout.findViewById(R.id.unit_dst_relative_layout);
        View unit_src_linear_layout = rateContentLayout.findViewById(R.id.unit_src_linear_layout);
        View unit_dst_linear_layout = rateContentLayout.findViewById(R.id.unit_dst_linear_layout);

        ViewGroup.MarginLayoutParams layoutParamsSrc = (ViewGroup.MarginLayoutParams) unit_src_relative_layout.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsDst = (ViewGroup.MarginLayoutParams) unit_dst_relative_layout.getLayoutParams();


        ViewGroup.MarginLayoutParams layoutParamsSrcLinear = (ViewGroup.MarginLayoutParams) unit_src_linear_layout.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsDstLinear = (ViewGroup.MarginLayoutParams) unit_dst_linear_layout.getLayoutParams();


        int[] screenSize = LayoutUtils.resolveScreenSize(appContext, true);
        int width = screenSize[0];
        int height = screenSize[1];
        double newHeight;
        if (DensityUtils.pxToDp(this, width) > 840) {
            newHeight = (height * 0.22 - deleteMaxWidth) / 2D;
        } else {
            newHeight = (height / 4 - deleteMaxWidth) / 2D;
        }

        int itemWidth = (width - clearMinHeight - delMaxHeight - deleteMaxWidth * 11) / 12;
        if (CalculatorUtils.isRotationMatched(appContext)) {
            layoutParamsSrc.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            layoutParamsDst.height = getResources().getDimensionPixelOffset(R.dimen.dimens_96dp);
            int marginStart = clearMinHeight + 2 * (itemWidth + deleteMaxWidth);
            int marginEnd = delMaxHeight + 2 * (itemWidth + deleteMaxWidth);
            layoutParamsSrc.setMargins(marginStart, 0, marginEnd, 0);
            layoutParamsDst.setMargins(marginStart, unitDstMargin, marginEnd, 0);
        } else {
            layoutParamsDst.height = layoutParamsSrc.height = (int) newHeight;
            layoutParamsSrc.setMargins(clearMinHeight, 0, delMaxHeight, 0);
            layoutParamsDst.setMargins(clearMinHeight, unitDstMargin, delMaxHeight, 0);
            layoutParamsSrcLinear.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));
            layoutParamsDstLinear.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dimens_7dp));

            unit_src_linear_layout.setLayoutParams(layoutParamsSrcLinear);
            unit_dst_linear_layout.setLayoutParams(layoutParamsDstLinear);
        }
        unit_src_relative_layout.setLayoutParams(layoutParamsSrc);
        unit_dst_relative_layout.setLayoutParams(layoutParamsDst);
    }

    /**
     * Applies applyButtonStyle to every keypad key by id. A key missing from the current layout is
     * logged and skipped.
     */
    public final void applyDigitButtonStyles() {
        int[] digitIds = {R.id.digit_00, R.id.digit_0, R.id.dec_point, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
                R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8,
                R.id.digit_9, R.id.digit_a, R.id.digit_b, R.id.digit_c, R.id.digit_d, R.id.digit_e, R.id.digit_f};
        for (int i = 0; i < digitIds.length; i++) {
            int id = digitIds[i];
            COUIButton digit = (COUIButton) findViewById(id);
            if (digit != null) {
                applyButtonStyle(digit);
            } else {
                LogUtils.error("BaseConvertActivity", "COUIButtonId-" + id + "not found ");
            }
        }
    }

    /**
     * Shows both base names, enables the digits for the input field's base and writes savedInput
     * into that field, which fires its watcher and fills the other field. After the first focus
     * change, the input and neutral colours are applied again, because initUnitViews always
     * colours the source as the input.
     */
    public final void bindUnitData() {
        LogUtils.debug("BaseConvertActivity", "addData() " + isSrcFocused);
        srcNameView.setText(srcBaseName);
        dstNameView.setText(dstBaseName);
        if (isSrcFocused) {
            updateBaseDigits(srcBaseIndex);
            srcEditText.setText(savedInput);
            if (!isFirstEnter) {

                srcEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, com.garberex.appcompat.R.attr.couiColorPrimary));
                dstEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorPrimaryNeutral));
                srcEditText.setAlpha(1.0f);
                dstEditText.setAlpha(1.0f);
            }
        } else {
            updateBaseDigits(dstBaseIndex);
            dstEditText.setText(savedInput);
            if (!isFirstEnter) {
                dstEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, com.garberex.appcompat.R.attr.couiColorPrimary));
                srcEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorPrimaryNeutral));
                dstEditText.setAlpha(1.0f);
                srcEditText.setAlpha(1.0f);
            }
        }
    }


    /**
     * With isMax false, the minimum zoom image size resources are used and the height and width
     * arguments are ignored. The argument order is height, then width.
     */
    public final void setButtonSize(COUIButton button, boolean isMax, int height, int width) {
        COUIButton localButton = button;
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) localButton.getLayoutParams();
        if (!isMax) {
            layoutParams2.height = appContext.getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min);
            layoutParams2.width = appContext.getResources().getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min);
        } else {
            layoutParams2.height = height;
            layoutParams2.width = width;
        }

        localButton.setLayoutParams(layoutParams2);
    }

    /**
     * Always shows the toolbar, but returns before touching the menu item or seek bar until
     * onCreateOptionsMenu has found zoomMenuItem.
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
     * Maps an index to a label, the inverse of parseBaseIndex: 0 gives BIN, 1 OCT, 3 HEX, and any
     * other index, 2 included, DEC. Each label is a localized base name followed by its code.
     */
    public final String getBaseLabel(int baseIndex) {


        String result = "";
        if (baseIndex == 0) {
            result = resources.getString(R.string.unit_base_two) + " BIN";
        } else if (baseIndex == 1) {
            result = resources.getString(R.string.unit_base_eight) + " OCT";
        } else if (baseIndex == 3) {
            result = resources.getString(R.string.unit_base_sixteen) + " HEX";
        } else {
            result = resources.getString(R.string.unit_base_ten) + " DEC";
        }
        return result;
    }

    /**
     * Shows one of three header stubs. When LayoutUtils.fitsLayout holds, the smaller header is
     * shown and the content's top margin becomes 8 dp plus fold progress × 10 dp; with progress
     * 0.5 and 10 dp = 25 px that adds 12 px. Under 460 dp high, the port header is shown.
     * Otherwise the max header is shown, and mode type 0 sets both cards to 93 dp while mode type
     * 5 only adds a 12 dp top margin to the source.
     */
    public void setupRefreshHeader(int[] sizes, int mode) {
        if (LayoutUtils.fitsLayout(activity, sizes, mode, false)) {
            ViewStub viewStub = (ViewStub) rateContentLayout.findViewById(R.id.multi_smaller_refresh_list_header);
            viewStub.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) rateContentLayout.findViewById(R.id.content);
            if (linearLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
                int topBarTopPadding = resources.getDimensionPixelOffset(R.dimen.dimens_10dp);
                int calTopBarTopPadding = (int) (LayoutUtils.getFoldProgress(activity) * topBarTopPadding);
                layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.dimens_8dp) + calTopBarTopPadding;
                linearLayout.setLayoutParams(layoutParams);
            }

        } else if (DensityUtils.pxToDp(activity, sizes[1]) < 460) {
            ViewStub viewStub = (ViewStub) rateContentLayout.findViewById(R.id.multi_port_refresh_list_header);
            viewStub.setVisibility(View.VISIBLE);
        } else {
            ViewStub viewStub = (ViewStub) rateContentLayout.findViewById(R.id.multi_max_port_refresh_list_header);
            viewStub.setVisibility(View.VISIBLE);
            if (mode == 0) {
                View tv = rateContentLayout.findViewById(R.id.unit_src_relative_layout);
                ViewGroup.MarginLayoutParams layoutParamsSrc = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                layoutParamsSrc.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp);
                tv.setLayoutParams(layoutParamsSrc);

                View tv2 = rateContentLayout.findViewById(R.id.unit_dst_relative_layout);

                ViewGroup.MarginLayoutParams layoutParamsDst = (ViewGroup.MarginLayoutParams) tv2.getLayoutParams();
                layoutParamsDst.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp);
                layoutParamsDst.setMargins(0, resources.getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0);

                tv2.setLayoutParams(layoutParamsDst);

            } else if (mode == 5) {
                View tv = rateContentLayout.findViewById(R.id.unit_src_relative_layout);

                ViewGroup.MarginLayoutParams layoutParamsSrc = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                layoutParamsSrc.setMargins(0, resources.getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0);
                tv.setLayoutParams(layoutParamsSrc);

            }
        }
        setupUnitLayouts(rateContentLayout, R.dimen.dimens_12dp, R.dimen.dimens_12dp);
    }


    /**
     * Binds the keypad grid. On large folded or pad layouts it first picks a keyboard height. When
     * fold remap display is disabled or the screen is not large-folded, and the mode type is not 3
     * or 4, it also sets side and bottom paddings, using the display padding for mode types 1 and
     * 2. The grid then goes to CalculatorUtils.initKeyboard with displayUpdater, and the decimal
     * key shows DecimalSeparator's separator.
     */
    public final void initKeyboard() {
        keyboardGrid = (BaseConvertGrid) findViewById(R.id.input_land);
        boolean isFoldMode = PrefsCache.isLargeScreenFolded(appContext);
        if (isFoldMode || PrefsCache.shouldUsePadLayout(appContext)) {
            ViewGroup.LayoutParams virtualKeyBoardParams = keyboardGrid.getLayoutParams();
            if (PrefsCache.getZoomType(appContext) == 4 &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Oslo全面版特殊处理
                virtualKeyBoardParams.height = getResources().getDimensionPixelSize(R.dimen.oslo_multi_medium_keyboard_height);
            } else if (CalculatorUtils.isWideFoldScreen(appContext, isFoldMode)) {
                virtualKeyBoardParams.height = getResources().getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height);
            } else {
                virtualKeyBoardParams.height = getResources().getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height);
            }
            if (PrefsCache.isFoldRemapDisplayDisabled() || !isFoldMode) {
                int windowMode = PrefsCache.getWindowModeType(appContext);
                if ((windowMode != 1 || !PrefsCache.isLargeScreenFolded(appContext) || PrefsCache.isFoldRemapDisplayDisabled())
                        && windowMode != 3 && windowMode != 4) {
                    int keyboardPadding = getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start);
                    if (windowMode == 1 || windowMode == 2) {
                        keyboardPadding = resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start);
                    }
                    keyboardGrid.setKeyboardPadding(keyboardPadding, 0,
                            keyboardPadding, getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_bottom));
                }
            }
            keyboardGrid.setLayoutParams(virtualKeyBoardParams);
        }
        CalculatorUtils.initKeyboard(keyboardGrid, displayUpdater, appContext, true);
        TextView decPoint = (TextView) findViewById(R.id.dec_point);
        decPoint.setText(DecimalSeparator.getDecimalSeparator());
    }

    /**
     * Wires the unit area after inflation. On a tablet device in window mode type 0 outside
     * flash-card zoom, it first sizes the cards, styles the digit keys and sets the clear and
     * delete images to 32/28 dp or 40/34 dp depending on rotation. The isZoom argument is passed
     * on to initUnitViews unchanged.
     */
    public final void setupUnitListeners(Boolean isZoom) {
        int value1 = PrefsCache.getWindowModeType(appContext);
        boolean isZoom_ZOOM = PrefsCache.isTabletDevice();
        if (isZoom_ZOOM && value1 == 0 && !PrefsCache.isFlashCardZoom(appContext)) {
            updateUnitLayoutParams();
            applyDigitButtonStyles();
            View convertZoomClearImg = findViewById(R.id.convert_zoom_clear_img);
            View convertZoomDeleteImg = findViewById(R.id.convert_zoom_delete_img);
            FrameLayout.LayoutParams clearParams = (FrameLayout.LayoutParams) convertZoomClearImg.getLayoutParams();
            FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) convertZoomDeleteImg.getLayoutParams();
            if (CalculatorUtils.isRotationMatched(this)) {
                clearParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
                clearParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
                deleteParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_28dp);
                deleteParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_32dp);
            } else {
                clearParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
                clearParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
                deleteParams.height = getResources().getDimensionPixelOffset(R.dimen.dimens_34dp);
                deleteParams.width = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp);
            }

            convertZoomClearImg.setLayoutParams(clearParams);
            convertZoomDeleteImg.setLayoutParams(deleteParams);
        }
        View unit_src_linear_layout = findViewById(R.id.unit_src_linear_layout);

        View unit_dst_linear_layout = findViewById(R.id.unit_dst_linear_layout);

        initUnitViews(isZoom);
        collectDigitButtons();

        // One focus listener serves both fields and keeps its own references to the current
        // displays and edit texts, so each rebuild creates a new one.
        focusListener = new UnitFocusChangeListener(srcDisplay, dstDisplay, srcEditText, dstEditText);
        srcEditText.setFocusable(false);
        srcEditText.setOnFocusChangeListener(focusListener);
        srcEditText.setOnClickListener(this);
        dstEditText.setFocusable(false);
        dstEditText.setOnFocusChangeListener(focusListener);
        dstEditText.setOnClickListener(this);

        // Only the source gets the starting 1 and auto-fit here. bindUnitData later overwrites the
        // input field with savedInput.
        initInputText(srcEditText);
        srcEditText.autoFitText(this);


        // Opens the base picker for the source, passing id 0 and the current source name.
        // BaseItemClickListener uses the id to tell the sides apart, and isFastClick drops rapid
        // repeat taps.
        unit_src_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalculatorUtils.isFastClick()) {
                    return;
                }
                ChooseBasePanel panel = ChooseBasePanel.newInstance(0, srcBaseName, null, baseItems, CalculatorUtils.getLanguageCode(appContext));
                panel.setListener(itemClickListener);

                MaxHeightPanelFragment main = MaxHeightPanelFragment.newInstance(R.string.choose_base);
                main.setFragment(panel);
                showMainPanel(main);
            }
        });


        // Same as the source picker but for the target: id 1, with the current target name in the
        // other argument slot.
        unit_dst_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalculatorUtils.isFastClick()) {
                    return;
                }
                ChooseBasePanel panel = ChooseBasePanel.newInstance(1, null, dstBaseName, baseItems, CalculatorUtils.getLanguageCode(appContext));
                panel.setListener(itemClickListener);

                MaxHeightPanelFragment main = MaxHeightPanelFragment.newInstance(R.string.choose_base);
                main.setFragment(panel);

                showMainPanel(main);
            }
        });

        initLongClickListeners();
        addInputWatchers();

        srcDisplay.disableSoftInput();
        dstDisplay.disableSoftInput();
    }

    /**
     * Besides setting up the keypad, reconnects a picker that survived recreation. The fragment
     * manager may still hold the sheet tagged 'bottom sheet', whose ChooseBasePanel points at the
     * old listener. The new itemClickListener is set on it, reached through first_panel_container
     * and the FRAGMENT_TAG child, and the sheet is kept so it can be dismissed later.
     */
    public final void restoreBottomSheetListener() {
        initKeyboard();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment sheet = fragmentManager.findFragmentByTag("bottom sheet");
        if (sheet instanceof BottomSheetDialogFragment) {
            bottomSheet = (COUIBottomSheetDialogFragment) sheet;
            Fragment panel = bottomSheet.getChildFragmentManager().findFragmentById(R.id.first_panel_container);
            if (panel instanceof MaxHeightPanelFragment) {
                Fragment fragment2 = panel.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (fragment2 instanceof ChooseBasePanel) {
                    ChooseBasePanel target = (ChooseBasePanel) fragment2;
                    target.setListener(itemClickListener);
                    LogUtils.debug("BaseConvertActivity", "((ChooseCurrencyPanel) panel).setCurrencyItemClickListener");
                }
            }
        }
    }


    /**
     * Picks the zoom layout. Aspect ratio type 3 uses zoom_base_convert_default, with fold margins
     * when CalculatorUtils.getLayoutType is 1 and zero margins otherwise. Any other type uses the
     * land max layout when the keyboard dimension at index 1 is under 448, and the min layout
     * otherwise. Every variant gets 16 dp card corners.
     */
    public final void inflateZoomLayout(LayoutInflater inflater) {
        int zoomState = PrefsCache.getAspectRatioType(appContext);
        double[] zoomWindowSize = PrefsCache.getKeyboardDimensions(appContext);
        if (zoomState == 3) {
            inflater.inflate(R.layout.zoom_base_convert_default, rateContentLayout, true);
            setupUnitLayouts(rateContentLayout, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
            LinearLayout contentLayout = (LinearLayout) rateContentLayout.findViewById(R.id.ll_content);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            if (CalculatorUtils.getLayoutType(activity) == 1) {
                layoutParams.setMarginStart(getResources()
                        .getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
                layoutParams.setMarginEnd(getResources()
                        .getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin));
            } else {
                layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
                layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.dimens_0dp));
            }
            contentLayout.setLayoutParams(layoutParams);
        } else {
            if (zoomWindowSize[1] < 448.0) {
                inflater.inflate(R.layout.land_zoom_base_convert_max, rateContentLayout, true);
            } else {
                inflater.inflate(R.layout.land_zoom_base_convert_min, rateContentLayout, true);
            }
            setupUnitLayouts(rateContentLayout, R.dimen.dimens_16dp, R.dimen.dimens_16dp);
        }
    }

    /**
     * Feeds the aspect ratio type and the keyboard dimension at index 1 into updateUnitSizes for
     * the zoom layouts.
     */
    public final void applyRateLayout() {
        int zoomState = PrefsCache.getAspectRatioType(appContext);
        double[] zoomWindowSize = PrefsCache.getKeyboardDimensions(appContext);
        updateUnitSizes(rateContentLayout, zoomWindowSize[1], zoomState);
    }

    /**
     * Binds the toolbar, tab view and seek bar, which sit outside rateContentLayout and are only
     * re-found, not re-inflated, on a rebuild. Tab top padding is the status bar height plus
     * tab_padding_top, or the status bar height alone in window mode type 7. In multi-window mode,
     * when LayoutUtils.fitsLayout holds, the tab view is hidden instead.
     */
    public final void findBaseViews() {
        currencyConvertLayout = (LinearLayout) findViewById(R.id.layout_currency_convert);
        rateContentLayout = (LinearLayout) findViewById(R.id.rate_content);
        toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.unit_base));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tabView = findViewById(R.id.tabView);
        seekBarLayout = (LinearLayout) findViewById(R.id.ll_seek_bar_default);
        seekBar = (COUISeekBar) findViewById(R.id.seek_bar_default);

        int tabPadding = CalculatorUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
        int[] sizes = LayoutUtils.resolveScreenSize(this, true);
        int mode = PrefsCache.getWindowModeType(appContext);
        if (isInMultiWindowMode() && LayoutUtils.fitsLayout(this, sizes, mode, false)) {
            tabView.setVisibility(View.GONE);
        } else {
            if (mode == 7) {
                tabPadding = tabPadding - getResources().getDimensionPixelOffset(R.dimen.tab_padding_top);
            }
            tabView.setVisibility(View.VISIBLE);
            tabView.setPadding(0, tabPadding, 0, 0);

        }
    }

    /**
     * Sizes the cards of a zoom window by aspect ratio type, using the scaled dimension helpers.
     * Type 1 uses the large scale (12, 4, 30), type 2 the medium (13, 6, 32) and type 3 the small
     * (13, 6, 34), for name size, vertical padding and edit height. Any other type leaves all
     * three at 0. Padding is applied even before the name views are bound.
     */
    public final void updateUnitSizes(View unitView, Double screenHeight, int currentOrientation) {
        View unit_src_relative_layout = rateContentLayout.findViewById(R.id.unit_src_relative_layout);
        View unit_dst_relative_layout = rateContentLayout.findViewById(R.id.unit_dst_relative_layout);


        int nameSize = 0;
        int imetSize = 0;
        int unitEditSize = 0;
        switch (currentOrientation) {
            case 1:
                nameSize = CalculatorUtils.getScaledDimenLarge(appContext, 12.0f);
                imetSize = CalculatorUtils.getScaledDimenLarge(appContext, 4.0f);
                unitEditSize = CalculatorUtils.getScaledDimenLarge(appContext, 30.0f);
                break;

            case 2:
                nameSize = CalculatorUtils.getScaledDimenMedium(appContext, 13.0f);
                imetSize = CalculatorUtils.getScaledDimenMedium(appContext, 6.0f);
                unitEditSize = CalculatorUtils.getScaledDimenMedium(appContext, 32.0f);
                break;

            case 3:
                nameSize = CalculatorUtils.getScaledDimenSmall(appContext, 13.0f);
                imetSize = CalculatorUtils.getScaledDimenSmall(appContext, 6.0f);
                unitEditSize = CalculatorUtils.getScaledDimenSmall(appContext, 34.0f);
                break;
            default:
                imetSize = 0;
                nameSize = 0;
                break;
        }

        unit_src_relative_layout.setPadding(unit_src_relative_layout.getPaddingStart(), imetSize, unit_src_relative_layout.getPaddingEnd(), imetSize);
        unit_dst_relative_layout.setPadding(unit_dst_relative_layout.getPaddingStart(), imetSize, unit_dst_relative_layout.getPaddingEnd(), imetSize);

        if (srcNameView == null) return;

        srcNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        dstNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);

        ViewGroup.MarginLayoutParams layoutParamsSrcNext = (ViewGroup.MarginLayoutParams) srcNextIcon.getLayoutParams();

        // Each next icon is made square, with a side equal to the name text size.
        layoutParamsSrcNext.height = nameSize;
        layoutParamsSrcNext.width = nameSize;
        srcNextIcon.setLayoutParams(layoutParamsSrcNext);

        ViewGroup.MarginLayoutParams layoutParamsDstNext = (ViewGroup.MarginLayoutParams) dstNextIcon.getLayoutParams();

        layoutParamsDstNext.height = nameSize;
        layoutParamsDstNext.width = nameSize;
        dstNextIcon.setLayoutParams(layoutParamsDstNext);


        //输入框
        ViewGroup.MarginLayoutParams layoutParamsSrcEditText = (ViewGroup.MarginLayoutParams) srcEditText.getLayoutParams();

        layoutParamsSrcEditText.height = unitEditSize;
        srcEditText.setLayoutParams(layoutParamsSrcEditText);

        ViewGroup.MarginLayoutParams layoutParamsDstEditText = (ViewGroup.MarginLayoutParams) dstEditText.getLayoutParams();
        layoutParamsDstEditText.height = unitEditSize;
        dstEditText.setLayoutParams(layoutParamsDstEditText);


    }


    /**
     * Static and holding only a weak reference, so the zoom window manager keeping this stub does
     * not also keep a destroyed activity reachable. The hide and show callbacks first check that
     * the activity still exists, while the input method and died callbacks only log.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        public WeakReference activityRef;

        public ZoomWindowObserver(BaseConvertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void onInputMethodChanged(boolean shown) {
            LogUtils.debug("BaseConvertActivity", " onInputMethodChanged");
        }

        public void onZoomWindowDied(String packageName) {
            LogUtils.debug("BaseConvertActivity", " onZoomWindowDied");
        }

        public void onZoomWindowHide(OplusZoomWindowInfo zoomWindowInfo) {
            LogUtils.debug("BaseConvertActivity", " onZoomWindowHide ");
            BaseConvertActivity activity = (BaseConvertActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            if (zoomWindowInfo == null ||
                    !activity.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                LogUtils.debug("BaseConvertActivity", " onZoomWindowHide is error");
            }
        }

        /**
         * A show event with no info or for another package rebuilds only if a multi-window change
         * is pending. For this package it rebuilds, unless a multi-window change already did or
         * the activity was built in flash-card zoom or special mode. In those cases it just clears
         * the pending flag.
         */
        public void onZoomWindowShow(OplusZoomWindowInfo zoomWindowInfo) {
            LogUtils.debug("BaseConvertActivity", " onZoomWindowShow ");
            BaseConvertActivity activity = (BaseConvertActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            if (zoomWindowInfo == null ||
                    !activity.getPackageName().equals(zoomWindowInfo.zoomPkg)) {
                LogUtils.debug("BaseConvertActivity", " onZoomWindowShow is error");
                activity.refreshOnMultiWindowChange(activity.isMultiWindowChanged);
                return;
            }
            if (!activity.isMultiWindowChanged && !activity.isTabletMode && !activity.isSpecialMode) {
                activity.refreshOnMultiWindowChange(true);
            } else {

                activity.isMultiWindowChanged = false;
            }
        }

    }

    /***
     * 进制转换  calculateRateUnitRight
     * @param inputStrRight 小数点右侧内容
     */
    public String calculateRateUnitRight(String inputStrRight, boolean isSrc) {

        LogUtils.debug("BaseConvertActivity", "  calculateRateUnitRight input =" + inputStrRight);

        // Converts the fraction digits after the separator; empty input gives 1, and isSrc false
        // swaps the bases. A decimal input becomes 0, the locale separator and the digits. Other
        // bases go through BaseConvertUtils.convertBaseToDecimal with radix 2, 8 or 16. The result
        // then goes to convertFractionToBase unless the target is decimal, and
        // NumberStringUtils.stripZeroPrefix runs when it still holds a separator.
        if (inputStrRight.isEmpty()) {
            return "1";
        }
        int srcPosition = srcBaseIndex;
        int dstPosition = dstBaseIndex;
        if (!isSrc) {
            srcPosition = dstBaseIndex;
            dstPosition = srcBaseIndex;

        }


        String resultRight = inputStrRight;
        if (srcPosition == 2) {

            resultRight = "0" + DecimalSeparator.getDecimalSeparator() + inputStrRight;
        } else {
            if (srcPosition == 0) {
                resultRight = BaseConvertUtils.convertBaseToDecimal(inputStrRight, 2);
            } else if (srcPosition == 1) {
                resultRight = BaseConvertUtils.convertBaseToDecimal(inputStrRight, 8);
            } else {
                resultRight = BaseConvertUtils.convertBaseToDecimal(inputStrRight, 16);

            }
        }

        LogUtils.debug("BaseConvertActivity", "calculateRateUnit resultRight=" + resultRight);
        String result = resultRight;
        if (dstPosition == 0) {
            result = BaseConvertUtils.convertFractionToBase(resultRight, 2);
        } else if (dstPosition == 1) {  //八进制
            result = BaseConvertUtils.convertFractionToBase(resultRight, 8);
        } else if (dstPosition == 3) {  //十六进制
            result = BaseConvertUtils.convertFractionToBase(resultRight, 16);
        }

        LogUtils.debug("BaseConvertActivity", "calculateRateUnit result=" + result);

        result = NumberStringUtils.containsDecimalSeparator(result) ? NumberStringUtils.stripZeroPrefix(result) : result;
        return result;


    }


    /***
     * 进制转换  calculateRateUnit
     */
    public String calculateRateUnit(String inputStr, boolean isSrc) {
        // Converts whole digits through BigInteger, so the length is not limited by long. Empty
        // input gives 1, and isSrc false swaps the bases. Digits invalid for the source radix make
        // BigInteger throw NumberFormatException, which calculateUnit turns into ERROR!. Example:
        // 11111111 from binary to hex is 255, printed as ff and upper-cased to FF.
        if (inputStr.isEmpty()) {
            return "1";
        }
        int mSrcPosition = srcBaseIndex;
        int mDstPosition = dstBaseIndex;
        if (!isSrc) {
            mSrcPosition = dstBaseIndex;
            mDstPosition = srcBaseIndex;
        }

        BigInteger bigInteger;
        if (mSrcPosition != 2) {
            if (mSrcPosition == 0) {
                bigInteger = new BigInteger(inputStr, 2);
            } else if (mSrcPosition == 1) {
                bigInteger = new BigInteger(inputStr, 8);
            } else {
                bigInteger = new BigInteger(inputStr, 16);
            }
        } else {
            bigInteger = new BigInteger(inputStr, 10);
        }

        String result;
        if (mDstPosition == 0) {
            result = bigInteger.toString(2);
        } else if (mDstPosition == 1) {
            result = bigInteger.toString(8);
        } else if (mDstPosition == 3) {//hex
            result = bigInteger.toString(16).toUpperCase();
        } else {// to ten
            result = bigInteger.toString(10);
        }
        LogUtils.debug("BaseConvertActivity", "calculateRateUnit result=" + result);
        return result;
    }

    /**
     * Matches by substring, so it accepts both a full label such as '<name> HEX' and a bare unit
     * key such as HEX. Anything containing none of BIN, OCT or HEX maps to 2.
     */
    public final int parseBaseIndex(String savedBaseName) {
        int baseIndex;

        if (savedBaseName.contains("BIN")) {
            baseIndex = 0;
        } else if (savedBaseName.contains("OCT")) {
            baseIndex = 1;
        } else if (savedBaseName.contains("HEX")) {
            baseIndex = 3;
        }
        //可能是DEC，也可能默认
        else {
            baseIndex = 2;
        }
        return baseIndex;
    }

    /**
     * 进制转换   calculateUnit
     */
    public String calculateUnit(String inputStrSrc, boolean isSrc) {
        // Top-level conversion called by the text watchers. Empty input gives 1, and text that
        // fails hasValidDecimalFormat gives 0. With equal bases the input is returned, or, for a
        // zero fraction, the integer part without separators. A nonzero fraction converts both
        // parts and rejoins them with the locale separator. A zero or empty fraction converts only
        // the integer part.
        LogUtils.debug("BaseConvertActivity", "calculateUnit inputStrSrc  input=" + inputStrSrc);

        if (inputStrSrc.isEmpty()) {
            return "1";
        }
        boolean isSamePosition = srcBaseIndex == dstBaseIndex;
        if (!NumberStringUtils.hasValidDecimalFormat(inputStrSrc)) {
            return "0";
        }
        try {
            // Integer and fraction parts are handled apart because BigInteger parses only whole
            // numbers.
            if (NumberStringUtils.containsDecimalSeparator(inputStrSrc)) {
                String inputStrLeft = NumberStringUtils.getIntegerPart(inputStrSrc);
                String inputStrRight = NumberStringUtils.getFractionPart(inputStrSrc);

                if (!inputStrRight.isEmpty() && BaseConvertUtils.isNonZero(inputStrRight)) {

                    if (isSamePosition == true) {
                        return inputStrSrc;
                    }
                    String calculateInt = calculateRateUnit(inputStrLeft, isSrc);
                    String calculateDouble = calculateRateUnitRight(inputStrRight, isSrc);
                    LogUtils.debug("BaseConvertActivity", "calculateRateUnit calculateInt="
                            + calculateInt + "  calculateDouble = " + calculateDouble);
                    if (calculateDouble.equals("ERROR!")) {
                        return "ERROR!";
                    }

                    // A fraction that converts to zero is dropped, so the result carries no
                    // trailing separator.
                    if (BaseConvertUtils.isNonZero(calculateDouble)) {
                        return calculateInt + DecimalSeparator.getDecimalSeparator() + calculateDouble;


                    } else {

                        return calculateInt;
                    }
                } else {

                    if (isSamePosition == true) {
                        return ColorDisplay.stripSeparators(inputStrLeft);
                    }

                    return calculateRateUnit(ColorDisplay.stripSeparators(inputStrLeft), isSrc);
                }
            } else {
                if (isSamePosition == true) {
                    return inputStrSrc;
                }
                return calculateRateUnit(inputStrSrc, isSrc);
            }
        } catch (NumberFormatException error) {
            // BigInteger rejects digits outside the radix, such as 2 in binary or G in hex, and
            // that comes out here as ERROR!.
            return "ERROR!";
        }

    }

    /**
     * Refreshes both fields' radix from their own indexes, then enables the digit keys for the
     * given index. Binary enables none of 2–F, octal 2–7, decimal 2–9, and hex all 14. An index
     * outside 0–3 leaves the keys as they were.
     */
    public final void updateBaseDigits(int basePosition) {
        srcEditText.setBasePosition(mapToBasePosition(srcBaseIndex));
        dstEditText.setBasePosition(mapToBasePosition(dstBaseIndex));
        switch (basePosition) {
            case 0://bin
                setDigitsEnabled(0);
                break;
            case 1://oct
                setDigitsEnabled(6);
                break;
            case 2://dec
                setDigitsEnabled(8);
                break;
            case 3://hex
                setDigitsEnabled(digitButtons.size());
                break;
            default:
                break;
        }
    }

    /**
     * Enables the first digitLength entries of digitButtons and disables the rest; 6 enables 2
     * through 7, and 0 disables all of them.
     */
    public final void setDigitsEnabled(int digitLength) {
        for (int j = 0; j < digitButtons.size(); j++) {
            if (j < digitLength) {
                ((COUIButton) digitButtons.get(j)).setEnabled(true);
            } else {
                ((COUIButton) digitButtons.get(j)).setEnabled(false);
            }

        }
    }

    /**
     * Callback used by the base picker. id tells which side opened it (0 source, 1 target), and
     * only itemType 1 is acted on.
     */
    public interface ItemClickCallback {
        void onItemClick(int id, UnitAdapter.Unit2 unit2, int itemType);
    }

    /**
     * Holds the activity weakly and ignores clicks once it is finishing, destroyed or missing its
     * name views. After dismissing the sheet, a new base updates that side's name and index, then
     * re-drives the conversion. If the changed side is the input, it is reset to 1 with new digit
     * limits. Otherwise the input's current text is set again, firing its watcher into the new
     * base. Picking the base already shown does nothing.
     */
    public static class BaseItemClickListener implements BaseConvertActivity.ItemClickCallback {
        public WeakReference<BaseConvertActivity> activityRef;

        public BaseItemClickListener(BaseConvertActivity exchangeRateActivity) {
            activityRef = new WeakReference<>(exchangeRateActivity);
        }


        @Override
        public void onItemClick(int id, UnitAdapter.Unit2 unit2, int itemType) {
            LogUtils.debug("BaseConvertActivity", "onItemClick 0");
            BaseConvertActivity exchangeRateActivity = activityRef.get();
            if (exchangeRateActivity == null) return;
            if (exchangeRateActivity.isFinishing() || exchangeRateActivity.isDestroyed() ||
                    exchangeRateActivity.srcNameView == null || exchangeRateActivity.dstNameView == null) {
                return;
            }
            if (exchangeRateActivity.bottomSheet != null) {
                exchangeRateActivity.bottomSheet.dismiss();
            }
            if (unit2 != null) {
                if (id == 0 && itemType == 1) {//源单位
                    if (TextUtils.equals(exchangeRateActivity.srcBaseName, unit2.getUnitName())) {
                        //重复不刷新
                        return;
                    }
                    exchangeRateActivity.srcBaseName = unit2.getUnitName();
                    exchangeRateActivity.srcNameView.setText(unit2.getUnitName());
                    exchangeRateActivity.srcBaseIndex = exchangeRateActivity.parseBaseIndex(unit2.getUnitKey());
                    if (exchangeRateActivity.isSrcFocused == true) {


                        // srcBaseIndex was updated above, so the watcher fired by this text
                        // converts with the new source base.
                        exchangeRateActivity.srcEditText.setTextWithTypeFace("1");
                        exchangeRateActivity.updateBaseDigits(exchangeRateActivity.srcBaseIndex);
                    } else {
                        // Radixes are refreshed directly here because updateBaseDigits would also
                        // change the enabled keys, which must stay those of the focused target.
                        exchangeRateActivity.srcEditText.setBasePosition(exchangeRateActivity.mapToBasePosition(exchangeRateActivity.srcBaseIndex));
                        exchangeRateActivity.dstEditText.setBasePosition(exchangeRateActivity.mapToBasePosition(exchangeRateActivity.dstBaseIndex));
                        String dstContent = exchangeRateActivity.dstEditText.getText().toString();
                        exchangeRateActivity.dstEditText.setTextWithTypeFace(dstContent);
                    }
                }

                if (id == 1 && itemType == 1) {//目标
                    if (TextUtils.equals(exchangeRateActivity.dstBaseName, unit2.getUnitName())) {
                        return;
                    }
                    exchangeRateActivity.dstBaseIndex = exchangeRateActivity.parseBaseIndex(unit2.getUnitKey());
                    exchangeRateActivity.dstBaseName = unit2.getUnitName();

                    exchangeRateActivity.dstNameView.setText(unit2.getUnitName());
                    if (exchangeRateActivity.isSrcFocused == false) {

                        exchangeRateActivity.updateBaseDigits(exchangeRateActivity.dstBaseIndex);
                        // dstBaseIndex is already updated, so the target watcher fired by this 1
                        // converts into the source with the new target base.
                        exchangeRateActivity.dstEditText.setTextWithTypeFace("1");

                    } else {
                        exchangeRateActivity.srcEditText.setBasePosition(exchangeRateActivity.mapToBasePosition(exchangeRateActivity.srcBaseIndex));
                        exchangeRateActivity.dstEditText.setBasePosition(exchangeRateActivity.mapToBasePosition(exchangeRateActivity.dstBaseIndex));
                        String srcContent = exchangeRateActivity.srcEditText.getText().toString();
                        exchangeRateActivity.srcEditText.setTextWithTypeFace(srcContent);

                    }
                }
            }

        }
    }

    /**
     * Created in onCreate on the main thread, so tasks posted by refreshOnMultiWindowChange run on
     * that thread. It overrides nothing and holds the activity only weakly.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference activityRef;

        public ActivityHandler(BaseConvertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Inner class that flips the activity's input side when an edit text gains focus. It acts only
     * on a real switch or the very first focus. It then clears isFirstEnter, sets isSrcFocused,
     * points displayUpdater at the new display, swaps the primary and neutral colours and enables
     * the digits for the new base. Losing focus is ignored.
     */
    public class UnitFocusChangeListener implements View.OnFocusChangeListener {
        public ColorDisplay srcDisplay;
        public ColorDisplay dstDisplay;
        public ColorAdjustSizeEditText srcEditText;
        public ColorAdjustSizeEditText dstEditText;

        public UnitFocusChangeListener(ColorDisplay srcDisplay,
                                       ColorDisplay dstDisplay, ColorAdjustSizeEditText srcEditText,
                                       ColorAdjustSizeEditText dstEditText) {
            this.srcDisplay = srcDisplay;
            this.dstDisplay = dstDisplay;
            this.srcEditText = srcEditText;
            this.dstEditText = dstEditText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int id = v.getId();
                if (id == R.id.unit_dst_edit_text) {
                    if (isSrcFocused || isFirstEnter) {
                        isFirstEnter = false;
                        isSrcFocused = false;
                        displayUpdater.initWithConvertMode(appContext, dstDisplay, true, true);
                        srcEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorPrimaryNeutral));
                        dstEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, com.garberex.appcompat.R.attr.couiColorPrimary));
                        dstEditText.setAlpha(1.0f);
                        srcEditText.setAlpha(1.0f);
                        updateBaseDigits(dstBaseIndex);
                    }
                } else if (id == R.id.unit_src_edit_text) {
                    if (!isSrcFocused || isFirstEnter) {
                        isFirstEnter = false;
                        isSrcFocused = true;
                        displayUpdater.initWithConvertMode(appContext, srcDisplay, true, true);
                        srcEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, com.garberex.appcompat.R.attr.couiColorPrimary));
                        dstEditText.setTextColor(COUIContextUtil.getAttrColor(appContext, R.attr.couiColorPrimaryNeutral));
                        srcEditText.setAlpha(1.0f);
                        dstEditText.setAlpha(1.0f);
                        updateBaseDigits(srcBaseIndex);
                    }
                }
            }
        }
    }

}
