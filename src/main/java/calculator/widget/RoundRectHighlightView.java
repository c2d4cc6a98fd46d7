/*
 * Draws a highlight over a rectangle given as four floats: an outline in the theme's primary color
 * and a translucent fill of the same hue, both with rounded corners. The view starts hidden.
 * setRectF stores the bounds and shows the view, and clearRect zeroes them and hides it again.
 */
package calculator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;

import app.calculator.util.CalculatorUtils;

/**
 * RoundRectHighlightView
 */
public class RoundRectHighlightView extends View {

    /**
     * Paint
     */
    public Paint strokePaint = null;
    /**
     * the bound of rect
     */
    public RectF bounds = new RectF(0, 0, 0, 0);
    /**
     * stroke width
     */
    public float strokeWidth = 5;
    /**
     * corner radius
     */
    public int cornerRadius = ROUND_RECTANGLE_RADIUS_DEFAULT;
    /**
     * default corner radius
     */
    private static final int ROUND_RECTANGLE_RADIUS_DEFAULT = 0;


    /**
     * Opacity of the background fill
     */
    private static final float FIXED_BACKGROUND_OPACITY = 0.08f;


    public RoundRectHighlightView(Context context) {
        this(context, null);
    }

    public RoundRectHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    /**
     * clear location
     */
    public void clearRect() {
        bounds.left = 0f;
        bounds.top = 0f;
        bounds.right = 0f;
        bounds.bottom = 0f;
        invalidate();
        setVisibility(View.GONE);
    }

    /**
     * init paint
     */
    public final void initPaint() {
        strokePaint = new Paint();
        // Replaces the default radius of 0 with a pixel size from a dimension resource before the
        // first draw.
        cornerRadius =
                getResources().getDimensionPixelSize(R.dimen.dimens_18dp);
        setVisibility(View.GONE);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        strokePaint.setAntiAlias(true);

        int highlightColor = COUIContextUtil.getAttrColor(getContext(),
                com.garberex.appcompat.R.attr.couiColorPrimary);
        strokePaint.setColor(highlightColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is set only after this outline. The same paint is kept between frames,
        // so the first draw uses the paint's default width and later draws use strokeWidth.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        int bgHighlightColor = CalculatorUtils.removeAlpha(highlightColor);
        // The fill is drawn second over the same bounds, in a color derived from the highlight
        // color and FIXED_BACKGROUND_OPACITY.
        strokePaint.setColor(CalculatorUtils.withAlpha(FIXED_BACKGROUND_OPACITY, bgHighlightColor));
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    /**
     * set rect bounds and show the view
     *
     * @param rect left, top, right, bottom
     */
    public void setRectF(float[] rect) {
        // rect must hold at least four values in the order left, top, right, bottom. A shorter
        // array throws ArrayIndexOutOfBoundsException before the view is shown.
        bounds.left = rect[0];
        bounds.top = rect[1];
        bounds.right = rect[2];
        bounds.bottom = rect[3];
        setVisibility(View.VISIBLE);
        invalidate();
    }
}
