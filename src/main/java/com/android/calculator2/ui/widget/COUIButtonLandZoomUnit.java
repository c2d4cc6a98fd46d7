/*
 * Button that, once built, sets the inherited liteButtonHeight from the screen's dp size and then
 * derives its text size from it. The height steps down through fixed dp tiers. A smaller tier
 * applies for ExchangeRateActivity on a narrow dp range. The text size is always that height minus
 * 5dp.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.calculator2.activity.ExchangeRateActivity;
import com.coloros.calculator.R;

import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;


public class COUIButtonLandZoomUnit extends COUIButton {
    public COUIButtonLandZoomUnit(Context context) {
        this(context, null);
    }

    public COUIButtonLandZoomUnit(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public COUIButtonLandZoomUnit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Element 1 of the resolved screen size in pixels, converted to dp. Each tier below has an
        // exclusive lower bound, so 450 gives 32dp and 440 gives 30dp.
        int screenDp = DensityUtils.pxToDp(context, LayoutUtils.resolveScreenSize(context, false)[1]);
        if (screenDp > 570) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_34dp);
        } else if (screenDp > 440) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_32dp);
        } else if (screenDp > 400) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_30dp);
        } else if (screenDp > 360) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_24dp);
        } else if (screenDp > 300) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_18dp);
        } else {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_18dp);
        }
        // Only in ExchangeRateActivity, 301–319dp drops from the 18dp tier to 16dp.
        if (screenDp > 300 && screenDp < 320 && context instanceof ExchangeRateActivity) {
            liteButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_16dp);
        }
        // At a 32dp height, the size passed is the pixel size of 32dp minus that of 5dp.
        int maxsize = liteButtonHeight - getResources().getDimensionPixelSize(R.dimen.dimens_5dp);
        this.applyTextSize(1, maxsize, true);
    }
}
