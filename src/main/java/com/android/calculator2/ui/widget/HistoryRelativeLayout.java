/*
 * Forces this RelativeLayout's measured width to a fraction of the screen width and leaves the
 * height spec alone. The fraction depends on which case applies first: flash-card zoom, a tablet
 * that isn't full screen, a folded large screen, or the default of 0.75555557. openScience
 * switches between two ratios in several of these cases, but setting it doesn't request a layout,
 * so the new value counts only from the next measure.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;

public class HistoryRelativeLayout extends RelativeLayout {
    public static final String TAG = "HistoryRelativeLayout";

    public HistoryRelativeLayout(Context context) {
        super(context);

    }

    public HistoryRelativeLayout(Context context, AttributeSet atts) {
        super(context, atts);

    }

    public HistoryRelativeLayout(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);

    }
    public boolean openScience = false;
    /**
     * onMeasure passes the zoom type as type and the configuration orientation as
     * logicOrientation. Type 8 tests for not-portrait, while types 4 and 2 test for portrait. Type
     * 2 in portrait and every unknown type ignore openScience.
     */
    public final float getKeyboardWidthRatio(int type,int logicOrientation){
        float mCompactScienceKeyboardWidthRatio = 0.86423355F;
        float mCompactBasicKeyboardWidthRatio = 5f / 8f;// 0.6250f;
        LogUtils.debug(TAG, "osloType =" + type +
                " , logicOrientation =" + logicOrientation);
        switch (type) {
            case 8:
                if (logicOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    return openScience ? 0.85432833F : 0.64179105F;
                } else {
                    return openScience? mCompactScienceKeyboardWidthRatio : mCompactBasicKeyboardWidthRatio;
                }
            case 4:
                if (logicOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return openScience ? 0.8519685F : 0.7007874F;
                } else {
                    return openScience? mCompactScienceKeyboardWidthRatio : mCompactBasicKeyboardWidthRatio;
                }
            case 2:
                if (logicOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return 0.8074398F;
                } else {
                    return openScience? mCompactScienceKeyboardWidthRatio : mCompactBasicKeyboardWidthRatio;
                }
            default:
                return 0.76652604F;
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Screen width in pixels, the base that every ratio below scales.
        int maxLength = getContext().getResources().getDisplayMetrics().widthPixels;
        Context context = getContext();
        int layoutType = PrefsCache.getAspectRatioType(context);
        // Layout type 3 skips zoom sizing; types other than 1 and 2 leave the width spec
        // unchanged.
        if (PrefsCache.isFlashCardZoom(getContext()) && layoutType != 3) {
            int keyWidth = LayoutUtils.resolveScreenSize(context, true)[0];
            int initPadding = context.getResources().
                    getDimensionPixelSize(R.dimen.land_zoom_keyboard_padding_start);
            int rightPadding = context.getResources().
                    getDimensionPixelSize(R.dimen.land_zoom_keyboard_padding_end);
            context.getResources().getDimensionPixelSize(R.dimen.dimens_6dp);
            int otherPadding = context.getResources().
                    getDimensionPixelSize(R.dimen.dimens_10dp);
            switch (layoutType) {
                case 1:
                    int spacePercent = context.getResources().
                            getDimensionPixelSize(R.dimen.land_zoom_keyboard_space_count_max);
                    // Divides the width left after the paddings and six gaps among seven keys,
                    // then keeps the width minus 90% of one key. Example: keyWidth 1000, paddings
                    // 20 and 20, gap 10 → (1000 - 40 - 60) / 7 = 128, so the width is 1000 - 115 -
                    // 20 - otherPadding.
                    int oneKeyLength = (keyWidth - initPadding - rightPadding - spacePercent * 6) / 7;
                    int keyboardWidth = keyWidth - (int) (oneKeyLength * 0.9F) - rightPadding - otherPadding;
                    // getSize on a plain pixel count masks off the mode bits, which leaves any
                    // width below 2^30 unchanged.
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(keyboardWidth), MeasureSpec.EXACTLY);
                    break;
                case 2:
                    // Same as case 1 but with the smaller gap, and the right padding isn't
                    // subtracted before dividing among the keys.
                    oneKeyLength = (keyWidth - initPadding -
                            context.getResources()
                                    .getDimensionPixelSize(R.dimen.land_zoom_keyboard_space_count_min) *
                                    6) / 7;
                    keyboardWidth = keyWidth - (int) (oneKeyLength * 0.9F) - rightPadding - otherPadding;
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(keyboardWidth), MeasureSpec.EXACTLY);
                    break;
            }
        } else if (CalculatorUtils.isTabletNotFullscreen(getContext())) {
            int orientation = context.getResources().getConfiguration().orientation;
            int logicOrientation = CalculatorUtils.getZoomType(context);
            // Compact tablets use a fixed ratio per orientation; all other tablets use the
            // getKeyboardWidthRatio table.
            if (CalculatorUtils.isCompactLayout(context)){
                float compactLandscapeRatio = 0.8212074F;
                float compactPortraitRatio = 0.7073304F;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * compactLandscapeRatio), MeasureSpec.EXACTLY);
                }else{
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * compactPortraitRatio), MeasureSpec.EXACTLY);
                }
            }else{
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * getKeyboardWidthRatio(logicOrientation,orientation)), MeasureSpec.EXACTLY);
            }
        } else if (CalculatorUtils.isLargeScreenFolded(getContext())) {
            float foldCompactSciRatio = 0.8123209F;
            float foldCompactBasicRatio = 0.6380368F;
            if (openScience) widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * foldCompactSciRatio), MeasureSpec.EXACTLY);
            else widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * foldCompactBasicRatio), MeasureSpec.EXACTLY);
        }else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxLength * 0.75555557F), MeasureSpec.EXACTLY);
        }
        // Children are measured against the forced exact width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setmOpenScience(boolean science){
        openScience = science;
    }
}
