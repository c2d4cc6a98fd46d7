// Stand-in for the vendor's shader-effect SDK (package shader), which renders a compiled shader
// asset as a drawable and feeds it named uniforms. No registry serves it and the asset is not part
// of the app, so this stand-in keeps the uniforms the app sets and draws a plain rounded light of
// lightColor, paddingAlpha opaque, over the drawable's bounds (shifted by the offset).
package shader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class ShaderOptions(val enabled: Boolean)

class GlowDrawable(context: Context, val shaderAsset: String, options: ShaderOptions) : Drawable() {
    private val uniforms = mutableMapOf<String, Array<*>>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var offsetX = 0
    private var offsetY = 0

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
        invalidateSelf()
    }

    fun setUniform(name: String, values: Array<*>) {
        uniforms[name] = values
        invalidateSelf()
    }

    private fun uniform(name: String, default: Float): Float = (uniforms[name]?.firstOrNull() as? Float) ?: default

    override fun draw(canvas: Canvas) {
        val light = uniforms["lightColor"]?.firstOrNull() as? FloatArray ?: floatArrayOf(1f, 1f, 1f, 1f)
        val alpha = (uniform("paddingAlpha", 0f) * light[3]).coerceIn(0f, 1f)
        if (alpha <= 0f) return
        paint.color = Color.argb(alpha, light[0], light[1], light[2])
        val corner = uniform("buttonCorner", 0f)
        val rect = RectF(bounds)
        rect.offset(offsetX.toFloat(), offsetY.toFloat())
        canvas.drawRoundRect(rect, corner, corner, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
