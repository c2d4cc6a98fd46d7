/*
 * A TypefaceSpan that applies an optional typeface, an optional text size and an alpha to the
 * paint. The two-argument constructor leaves the typeface null and the size at -1, so only alpha
 * changes. The same style is applied for both drawing and measuring, so layout widths match the
 * glyphs that are drawn.
 */
package app.calculator.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class SizedTypefaceSpan extends TypefaceSpan {
    public final float alpha;
    public final Typeface typeface;
    public final float textSize;

    public SizedTypefaceSpan(String family, float alpha) {
        this(family, null, -1.0f, alpha);
    }

    public SizedTypefaceSpan(String family, Typeface typeface, float textSize, float alpha) {
        super(family);
        this.typeface = typeface;
        this.textSize = textSize;
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyStyle(textPaint, this.typeface, this.textSize, this.alpha);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyStyle(textPaint, this.typeface, this.textSize, this.alpha);
    }

    // A text size of -1 keeps the paint's size; alpha is a fraction from 0 to 1.
    public final void applyStyle(Paint paint, Typeface typeface, float textSize, float alpha) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSize != -1.0f) {
            paint.setTextSize(textSize);
        }
        // Alpha is scaled to the paint's 0 to 255 range and truncated: 0.5 gives (int) 127.5 =
        // 127, and 1 gives 255.
        paint.setAlpha((int) (alpha * 255.0f));
    }
}
