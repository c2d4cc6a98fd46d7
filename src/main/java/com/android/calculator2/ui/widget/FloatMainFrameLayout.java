/*
 * Draws a filled rounded rectangle with a shadow layer inside its padding, before its children are
 * drawn. It also answers true to three long-screenshot opt-out interfaces, so that this view
 * reports itself as unsupported.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.color.screenshot.ColorLongshotUnsupported;
import com.coloros.calculator.R;
import com.heytap.addon.screenshot.OplusLongshotUnsupported;

public class FloatMainFrameLayout extends FrameLayout implements
        ColorLongshotUnsupported, OplusLongshotUnsupported, com.oplus.screenshot.OplusLongshotUnsupported {
    // 下、右偏移量
    public final float paddingVertical = getPaddingBottom() - getPaddingTop();
    public final float paddingHorizontal = getPaddingRight() - getPaddingLeft();
    public final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimens_18dp);
    public Paint shadowPaint;

    public FloatMainFrameLayout(Context context) {
        this(context, null);
    }

    public FloatMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 背景阴影效果
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Blur radius 30; the shadow color is looked up again on every draw.
        shadowPaint.setShadowLayer(30, paddingVertical, paddingHorizontal,
                getResources().getColor(R.color.float_shadow));
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, shadowPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean isLongshotUnsupported() {
        return true;
    }
}
