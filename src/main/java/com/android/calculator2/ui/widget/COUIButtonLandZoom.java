/*
 * Button that, once built, picks a text size from a cached window mode value. With mode 1 it sizes
 * text from the inherited liteButtonHeight. Inside a BaseConvertActivity on a narrow range of
 * screen dp, it instead turns off auto-sizing and uses a fixed 10dp size. Mode 2 keeps the
 * parent's sizing, and any other value is only logged.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

import com.android.calculator2.activity.BaseConvertActivity;
import com.coloros.calculator.R;

import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;

public class COUIButtonLandZoom extends COUIButton {
    public COUIButtonLandZoom(Context context) {
        this(context, null);
    }

    public COUIButtonLandZoom(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public COUIButtonLandZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PrefsCache.clear(getContext());
        int zoomMode = PrefsCache.getWindowModeType(getContext());
        switch (zoomMode) {
            case 1: {
                // Element 1 of the resolved screen size, in pixels, converted to dp. Both bounds
                // are exclusive: 310 takes the first branch when inside a BaseConvertActivity, but
                // 320 does not.
                int screenDp = DensityUtils.pxToDp(context, LayoutUtils.resolveScreenSize(context, false)[1]);
                if (screenDp > 300 && screenDp < 320 && context instanceof BaseConvertActivity) {
                    int minzoom = context.getResources().getDimensionPixelSize(R.dimen.dimens_10dp);
                    // Auto-sizing is switched off (type 0 is none) so it cannot override the fixed
                    // small size set next.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(this,0);
                    this.applyTextSize(1, minzoom, true);
                } else {
                    // Text size follows the inherited liteButtonHeight less 5dp, keeping the text
                    // 5dp short of that height.
                    int maxzoom = liteButtonHeight - getResources().getDimensionPixelSize(R.dimen.dimens_5dp);
                    this.applyTextSize(1, maxzoom, true);
                }
                break;
            }
            case 2:
                // do nothing
                break;
            // Any mode other than 1 or 2 leaves text sizing as the parent set it and only logs the
            // value.
            default:
                LogUtils.debug("COUIButtonLandZoom", "zoomMode = " + zoomMode);
        }
    }
}
