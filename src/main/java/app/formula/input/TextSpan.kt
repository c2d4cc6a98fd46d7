/*
 * Replaces the spanned characters with the span's own text. getSize returns that text's width in
 * the given paint, and draw paints it at x on baseline y.
 */
package app.formula.input

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Replacement span that draws the given text in place of the spanned characters.
 */
open class TextSpan(
    val text: CharSequence
) : ReplacementSpan() {



    override fun draw(
        canvas: Canvas, text: CharSequence,
        start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int,
        paint: Paint
    ) {
        canvas.drawText(this.text, 0, this.text.length, x, y.toFloat(), paint)

    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        // Fills the passed font metrics from the paint, so the line height follows that paint.
        paint.getFontMetricsInt(fontMetricsInt)
        return paint.measureText(this.text, 0, this.text.length).toInt()
    }
}
