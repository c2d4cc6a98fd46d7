/*
 * Shows the calculator's extra functions as tappable tiles, each with an icon and a label, sized
 * to the current window and routed to a screen when tapped. getView inflates a row or reuses a
 * recycled one, binds a FunctionItem to it and then calls adjustItemLayout. adjustItemLayout picks
 * a sizing branch from the window mode, floating state and screen class, and it may call
 * sizeFunctionItems to scale icons and text to the space left over. Clicks go either straight to a
 * target screen or through launchConverter, and both paths end in startActivityIntent.
 * unfoldHeight and forceOrientation are set from outside and read on every bind or tap, so a
 * change reaches only rows bound after it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.SafeClickListener;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.StatisticsUtils2;

import com.android.calculator2.activity.BaseConvertActivity;
import com.android.calculator2.activity.ExchangeRateActivity;
import com.android.calculator2.activity.unit.AreaConvertActivity;
import com.android.calculator2.activity.unit.LengthConvertActivity;
import com.android.calculator2.activity.unit.PowerConvertActivity;
import com.android.calculator2.activity.unit.PressureConvertActivity;
import com.android.calculator2.activity.unit.SpeedConvertActivity;
import com.android.calculator2.activity.unit.TemperatureConvertActivity;
import com.android.calculator2.activity.unit.VolumeConvertActivity;
import com.android.calculator2.activity.unit.WeightConvertActivity;
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity;
import com.coloros.calculator.R;

import java.util.List;

/**
 * The function list is held as a raw List whose elements must be FunctionItem, because getView
 * casts each one without checking.
 */
public class MoreFuncListAdapter extends BaseAdapter {

    /**
     * Caches a row's views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups; one is built per inflated row.
     */
    public class FunctionHolder {
        public LinearLayout bgLayout;
        public LinearLayout functionLayout;
        public ImageView iconView;
        public TextView nameView;

        public FunctionHolder(View itemView) {
            this.functionLayout = itemView.findViewById(R.id.function_layout);
            this.iconView = itemView.findViewById(R.id.function_icon);
            this.nameView = itemView.findViewById(R.id.function_name);
            this.bgLayout = itemView.findViewById(R.id.function_bg);
            // Corners are rounded once, when the holder is created, so a recycled row keeps the
            // rounding without it being applied again.
            CalculatorUtils.applyRoundCorner(this.bgLayout, R.dimen.dimens_10dp, R.dimen.dimens_10dp, 0.99f);
            // The label drops to 12sp only when both the system feature check and the device brand
            // check pass. adjustItemLayout can later overwrite this size in its floating and
            // scaled branches.
            if (!MoreFuncListAdapter.isReduceTextSizeEnabled(MoreFuncListAdapter.this.activity) || !MoreFuncListAdapter.isRealmeBrand()) {
                return;
            }
            this.nameView.setTextSize(1, 12.0f);
        }
    }

    /**
     * Data for one tile: key chooses the click target in getView and launchConverter, description
     * is both the visible label and the accessibility text, and iconRes is a drawable resource id.
     */
    public static class FunctionItem {
        public String key;
        public String description;
        public int iconRes;

        public String getKey() {
            return this.key;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public String getDescription() {
            return this.description;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public Activity activity;
    public List functions;
    /**
     * Sent as an intent extra only when the layout is compact; it stays 0 until
     * setForceOrientation is called.
     */
    public int forceOrientation = 0;
    public LayoutInflater inflater;
    /**
     * Upper bound for a tile, read in the constructor from either the compact or the regular
     * dimension set.
     */
    public int itemBgWidth;
    public int itemBgHeight;
    /**
     * Thresholds below which sizeFunctionItems begins to shrink icons and text in proportion.
     */
    public int scaleWidthBegin;
    public int scaleHeightBegin;

    /**
     * Every dimension resource is read here once. Nothing refreshes these fields later, so
     * different dimensions after a configuration change need a new adapter.
     */
    public MoreFuncListAdapter(Activity activity, List functions) {
        this.functions = functions;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        if (CalculatorUtils.isCompactLayout(this.activity)) {
            this.itemBgHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.oslo_choose_function_list_item_bg_height);
            this.itemBgWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.oslo_choose_function_list_item_bg_width);
        } else {
            this.itemBgHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_list_item_bg_height);
            this.itemBgWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_list_item_bg_width);
        }
        this.scaleWidthBegin = this.activity.getResources().getDimensionPixelSize(R.dimen.function_scale_width_begin);
        this.scaleHeightBegin = this.activity.getResources().getDimensionPixelSize(R.dimen.function_scale_height_begin);
    }

    // Accessors used by the item listeners.
    public static Activity getActivity(MoreFuncListAdapter adapter) {
        return adapter.activity;
    }

    public static int getForceOrientation(MoreFuncListAdapter adapter) {
        return adapter.forceOrientation;
    }

    public static void launchActivity(MoreFuncListAdapter adapter, Class cls) {
        adapter.startActivityIntent(cls);
    }

    public static void dispatchFunction(MoreFuncListAdapter adapter, String key) {
        adapter.launchConverter(key);
    }

    /**
     * Static so that FunctionHolder can call it with the outer adapter's activity.
     */
    public static boolean isReduceTextSizeEnabled(Context context) {
        return hasReduceTextSizeFeature(context);
    }

    public static boolean isRealmeBrand() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean hasReduceTextSizeFeature(Context context) {
        // A null context or a missing package manager counts as the feature being absent, so no
        // exception is thrown.
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature("com.coloros.calculator2.reduce_default_text_size");
    }

    /**
     * Runs on every bind, recycled rows included. Each branch writes only the properties it
     * handles, so any property it leaves alone keeps the value the row already had.
     */
    public final void adjustItemLayout(FunctionHolder holder) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.bgLayout.getLayoutParams();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
        int screenMode = LayoutUtils.getScreenClass(this.activity);
        LogUtils.debug("MoreFuncListAdapter", "initFunctionListView screenMode = " + screenMode);
        // 600dp in pixels, used below as the window height limit for the scaled multi-window case.
        int mDisplayWidth = DensityUtils.dpToPx(this.activity, 600.0f);
        int windowModeType = CalculatorUtils.getWindowModeType(this.activity);
        // Window mode 5 or 0 is treated as the fold case.
        boolean isFoldScreen = windowModeType == 5 || windowModeType == 0;
        boolean isFloatingWindow = PrefsCache.isFlashCardZoom(this.activity);
        int floatingWindowType = PrefsCache.getAspectRatioType(this.activity);
        // A floating window of any aspect type except 3 goes full width, and its height is
        // unfoldHeight when that is positive, otherwise the unfold dimension resource.
        if (isFloatingWindow && floatingWindowType != 3) {
            layoutParams.width = -1;
            if (this.unfoldHeight > 0) {
                layoutParams.height = this.unfoldHeight;
            } else {
                layoutParams.height = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_listitem_unfold_bg_height);
            }
        } else if (screenMode != 2 && screenMode != 1 && !isFoldScreen || windowModeType == 8) {
            // Only a multi-window window shorter than 600dp gets computed sizes; in every other
            // case here the height is taken straight from unfoldHeight and the inner padding is
            // cleared.
            if (this.activity.isInMultiWindowMode() && CalculatorUtils.getWindowHeight(this.activity) < mDisplayWidth) {
                sizeFunctionItems(holder, layoutParams, layoutParams2);
            } else if (isFloatingWindow) {
                layoutParams.width = -1;
                layoutParams.height = this.unfoldHeight;
                holder.functionLayout.setPadding(0, 0, 0, 0);
            } else {
                layoutParams.width = -1;
                layoutParams.height = this.unfoldHeight;
                holder.functionLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            // Reached for screen classes 1 or 2, or for fold modes, outside window mode 8.
            layoutParams.width = -1;
            if (this.unfoldHeight > 0) {
                layoutParams.height = this.unfoldHeight;
            } else {
                layoutParams.height = this.activity.getResources().getDimensionPixelSize(R.dimen.choose_function_listitem_unfold_bg_height);
            }
            // Large screens that are not in a fold mode give the label 12dp of padding on each
            // side.
            if (!isFoldScreen) {
                int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_12dp);
                holder.nameView.setPadding(padding, 0, padding, 0);
            }
            // On a tablet whose tile is shorter than 80dp, the icon and label are placed side by
            // side (horizontal orientation, centred vertically) with an 8dp gap before the label.
            if (CalculatorUtils.isTabletDevice(this.activity) && layoutParams.height < this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_80dp)) {
                holder.bgLayout.setOrientation(0);
                layoutParams2.gravity = 16;
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
                layoutParams3.gravity = 16;
                layoutParams3.setMargins(this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_8dp), 0, 0, 0);
                holder.nameView.setLayoutParams(layoutParams3);
            }
        }
        // Floating mode overrides icon and text sizes whichever branch ran above. Aspect type 2
        // gets a 27dp icon and other types a 25dp icon, and all types get a 3dp label margin.
        if (isFloatingWindow) {
            int imgSize;
            int textSizeNarrow;
            int imgMargin;
            int imgWidth;
            if (floatingWindowType == 2) {
                imgSize = CalculatorUtils.toPixels(this.activity, 27.0f);
                imgWidth = CalculatorUtils.toPixels(this.activity, 27.0f);
                imgMargin = CalculatorUtils.toPixels(this.activity, 3.0f);
                textSizeNarrow = CalculatorUtils.toPixels(this.activity, 14.0f);
            } else {
                imgSize = CalculatorUtils.toPixels(this.activity, 25.0f);
                imgWidth = CalculatorUtils.toPixels(this.activity, 25.0f);
                imgMargin = CalculatorUtils.toPixels(this.activity, 3.0f);
                textSizeNarrow = CalculatorUtils.toPixels(this.activity, 14.0f);
            }
            layoutParams2.width = imgWidth;
            layoutParams2.height = imgSize;
            layoutParams1.topMargin = imgMargin;
            holder.nameView.setLayoutParams(layoutParams1);
            // The text is capped at 1.15 times the user font scale. For example, if toPixels
            // returns 42 for 14 and the font scale is 1.3, the size is 42 * 1.15 = 48.3px.
            float scale = this.activity.getResources().getConfiguration().fontScale;
            if (scale > 1.15f) {
                scale = 1.15f;
            }
            // Unit 0 means pixels, which matches the value already computed in pixels.
            holder.nameView.setTextSize(0, ((float) textSizeNarrow) * scale);
        }
        // The params are set back on the views at the end, so that edits made directly on the
        // param objects are applied.
        holder.iconView.setLayoutParams(layoutParams2);
        holder.bgLayout.setLayoutParams(layoutParams);
    }

    /**
     * Removes the navigation bar height only in landscape with button navigation, and only when
     * the current window starts below the top of the screen (bounds top > 0). In every other case
     * the height is returned unchanged.
     */
    public final int subtractNavigationBarHeight(int height) {
        int contentHeight = height;
        if (CalculatorUtils.isLandscapeLayout(this.activity) && !CalculatorUtils.isGestureNavigation(this.activity)) {
            // getCurrentWindowMetrics is part of WindowManager from API level 30.
            WindowMetrics windowMetrics = ((WindowManager) this.activity.getSystemService("window")).getCurrentWindowMetrics();
            if (windowMetrics != null && windowMetrics.getBounds().top > 0) {
                contentHeight = height - CalculatorUtils.getNavigationBarHeight(this.activity);
            }
        }
        return contentHeight;
    }

    /**
     * Fits four tiles per column and per row into the space left over. It starts from the screen
     * size, where px[0] is the width and px[1] the height, subtracts bars, paddings and margins
     * that depend on the mode, and divides by 4. Icons and text then shrink by how far a tile
     * falls below the scale thresholds.
     */
    public final void sizeFunctionItems(FunctionHolder holder, LinearLayout.LayoutParams bgParams, LinearLayout.LayoutParams imgParams) {
        int[] px = LayoutUtils.resolveScreenSize(this.activity, true);
        int windowMode = CalculatorUtils.getWindowModeType(this.activity);
        // The height loses the status bar, the top tab padding and two unfold spacings; the width
        // loses the start and end margins.
        int contentHeight = (px[1] - (CalculatorUtils.getStatusBarHeight(this.activity) + this.activity.getResources().getDimensionPixelOffset(R.dimen.tab_padding_top) + this.activity.getResources().getDimensionPixelOffset(R.dimen.choose_unfold_function_space) * 2));
        int contentWidth = (px[0] - (this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_start_end_margin) * 2));
        // Only the first matching case applies. A hidden navigation bar in mode 7 or 8 removes
        // 28dp and gesture navigation removes 16dp. Mode 8 trims the width by the navigation bar
        // height less the top margin, and mode 7 takes the navigation bar and the bottom margin
        // off the height.
        if (CalculatorUtils.isHideNavBar(this.activity) && (windowMode == 8 || windowMode == 7)) {
            contentHeight -= this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_28dp);
        } else if (CalculatorUtils.isGestureNavigation(this.activity)) {
            contentHeight -= this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_16dp);
        } else if (windowMode == 8) {
            contentWidth -= CalculatorUtils.getNavigationBarHeight(this.activity) - this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_margin_top);
            contentHeight -= this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
        } else if (windowMode == 7) {
            contentHeight -= CalculatorUtils.getNavigationBarHeight(this.activity);
            contentHeight -= this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
        }
        // A separate second step for modes 6, 1 and 2, applied after the navigation adjustment.
        if (windowMode == 6) {
            contentHeight -= CalculatorUtils.getCutoutHeight(this.activity) + this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_multi_margin_bottom);
        } else if (windowMode == 1 || windowMode == 2) {
            contentHeight = subtractNavigationBarHeight(contentHeight);
            contentHeight -= this.activity.getResources().getDimensionPixelOffset(R.dimen.more_function_margin_top);
        }
        // When the fit check fails, the toolbar height is removed as well.
        if (!LayoutUtils.fitsLayout(this.activity, px, windowMode, false)) {
            contentHeight -= this.activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
        }
        // Example: a content height of 1000px gives 250 per tile. With itemBgHeight 220 the tile
        // is capped at 220 and the scale stays 1. With itemBgHeight 300 and scaleHeightBegin 320,
        // the scale becomes 250 / 320 ≈ 0.78.
        int tempHeight = contentHeight / 4;
        float scaleTempHeight = 1.0f;
        if (tempHeight > this.itemBgHeight) {
            tempHeight = this.itemBgHeight;
        } else if (tempHeight < this.scaleHeightBegin) {
            scaleTempHeight = (((float) tempHeight) * 1.0f) / ((float) this.scaleHeightBegin);
        }
        float scaleTempWidth = 1.0f;
        // The width never caps the tile, since its width is match_parent. It only yields a scale
        // when a column is within itemBgWidth and also below scaleWidthBegin.
        int tempWidth = contentWidth / 4;
        if (tempWidth <= this.itemBgWidth && tempWidth < this.scaleWidthBegin) {
            scaleTempWidth = (((float) tempWidth) * 1.0f) / ((float) this.scaleWidthBegin);
        }
        // The smaller factor is used so that icons and text fit in both directions.
        float scale = Math.min(scaleTempHeight, scaleTempWidth);
        bgParams.width = -1;
        bgParams.height = tempHeight;
        // Mode 8 adds 0.1 after the tile size has been set, so only the icon and text grow; for
        // example 0.78 becomes 0.88.
        if (windowMode == 8) {
            scale += 0.1f;
        }
        // The icon is square, with both sides scaled from the same image height resource.
        imgParams.width = (int) (((float) this.activity.getResources().getDimensionPixelSize(R.dimen.function_img_height)) * scale);
        imgParams.height = (int) (((float) this.activity.getResources().getDimensionPixelSize(R.dimen.function_img_height)) * scale);
        // The text size resource is converted back to dp so it can be set in sp units. With the
        // font scale capped at 1.35, 14 * 1.35 * 0.88 gives about 16.6sp.
        int fontSize = DensityUtils.pxToDp(this.activity, this.activity.getResources().getDimensionPixelSize(R.dimen.function_text_size));
        float fontScale = this.activity.getResources().getConfiguration().fontScale;
        if (fontScale > 1.35f) {
            fontScale = 1.35f;
        }
        holder.nameView.setTextSize(1, fontScale * scale * fontSize);
    }

    /**
     * Tile height in pixels for the unfolded and floating layouts, set by the caller. When it is
     * 0, some branches fall back to the unfold dimension resource.
     */
    public int unfoldHeight = 0;

    public void setUnfoldHeight(int unfoldHeight) {
        this.unfoldHeight = unfoldHeight;
    }

    public void setForceOrientation(int forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    public int getCount() {
        int i = 0;
        // A null list yields no rows.
        if (this.functions == null || this.functions.size() < 0) {
            return 0;
        }
        int size = this.functions.size();
        if (size >= 0) {
            i = this.functions.size();
        }
        return i;
    }

    public Object getItem(int position) {
        if (this.functions == null || this.functions.size() < 0) {
            return null;
        }
        int size = this.functions.size();
        // A position at or above the size returns null instead of throwing; a negative position is
        // passed on to List.get.
        if (size < 0 || position >= this.functions.size()) {
            return null;
        }
        return this.functions.get(position);
    }

    /**
     * Ids are just positions, so they do not stay with an item when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root's XML layout params; adjustItemLayout
            // then sets the params of the child views.
            convertView = this.inflater.inflate(R.layout.choose_function_item, null);
            holder = new FunctionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FunctionHolder) convertView.getTag();
        }
        FunctionItem functionItem = (FunctionItem) this.functions.get(position);
        holder.iconView.setImageResource(functionItem.getIconRes());
        holder.functionLayout.setContentDescription(functionItem.getDescription());
        // Built-in haptic feedback is turned off, so the touch listener below is the only source
        // of vibration on this tile.
        holder.functionLayout.setHapticFeedbackEnabled(false);
        holder.nameView.setText(functionItem.getDescription());
        adjustItemLayout(holder);
        // The key is captured for this binding. A recycled row gets a new listener here, which
        // replaces the one from its previous position.
        final String key = functionItem.getKey();
        holder.functionLayout.setOnClickListener(new SafeClickListener() {
            public void onSafeClick(View v) {
                // Currency opens the rate screen directly, with its source flag set to false and
                // its own report. unit_base reports and then uses the shared launcher. Any other
                // key goes to launchConverter.
                if ("currency_info".equals(key)) {
                    try {
                        Intent intent = new Intent(MoreFuncListAdapter.getActivity(MoreFuncListAdapter.this), ExchangeRateActivity.class);
                        intent.putExtra("isFromBreeno", false);
                        if (CalculatorUtils.isCompactLayout(MoreFuncListAdapter.getActivity(MoreFuncListAdapter.this))) {
                            intent.putExtra("oslo_force_orientation", MoreFuncListAdapter.getForceOrientation(MoreFuncListAdapter.this));
                        }
                        StatisticsUtils2.reportRateFunctionClick(MoreFuncListAdapter.getActivity(MoreFuncListAdapter.this), 1);
                        MoreFuncListAdapter.getActivity(MoreFuncListAdapter.this).startActivity(intent);
                    } catch (Exception ex) {
                        LogUtils.error("MoreFuncListAdapter", "Exception:" + ex.getMessage());
                    }
                } else if ("unit_base".equals(key)) {
                    StatisticsUtils2.reportBaseFunctionClick(MoreFuncListAdapter.getActivity(MoreFuncListAdapter.this), 1);
                    MoreFuncListAdapter.launchActivity(MoreFuncListAdapter.this, BaseConvertActivity.class);
                } else {
                    MoreFuncListAdapter.dispatchFunction(MoreFuncListAdapter.this, key);
                }
            }
        });
        holder.functionLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Actions 0 and 1 are down and up. Returning false leaves the event to the click
                // listener, so taps still reach onSafeClick.
                if (event.getAction() == 0 || event.getAction() == 1) {
                    v.performHapticFeedback(302);
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Shared launcher: the orientation extra is added only for compact layouts, and any exception
     * while starting is logged and swallowed.
     */
    public final void startActivityIntent(Class cls) {
        try {
            Intent intent = new Intent(this.activity, cls);
            if (CalculatorUtils.isCompactLayout(this.activity)) {
                intent.putExtra("oslo_force_orientation", this.forceOrientation);
            }
            this.activity.startActivity(intent);
        } catch (Exception ex) {
            LogUtils.error("MoreFuncListAdapter", "Exception:" + ex.getMessage());
        }
    }

    /**
     * Each known key reports its own event name under one shared event id and then opens its
     * converter screen; a key not listed here does nothing and reports nothing.
     */
    public final void launchConverter(String key) {
        if ("length".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_length_function", null);
            startActivityIntent(LengthConvertActivity.class);
        } else if ("area".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_area_function", null);
            startActivityIntent(AreaConvertActivity.class);
        } else if ("volume".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_volume_function", null);
            startActivityIntent(VolumeConvertActivity.class);
        } else if ("speed".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_speed_function", null);
            startActivityIntent(SpeedConvertActivity.class);
        } else if ("weight".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_weight_function", null);
            startActivityIntent(WeightConvertActivity.class);
        } else if ("temperature".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_temperature_function", null);
            startActivityIntent(TemperatureConvertActivity.class);
        } else if ("power".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_power_function", null);
            startActivityIntent(PowerConvertActivity.class);
        } else if ("pressure".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_pressure_function", null);
            startActivityIntent(PressureConvertActivity.class);
        } else if ("mortgage".equals(key)) {
            StatisticsUtils2.reportEvent(this.activity, "20018001", "event_click_mortgage_function", null);
            startActivityIntent(MortgageConvertActivity.class);
        }
    }
}
