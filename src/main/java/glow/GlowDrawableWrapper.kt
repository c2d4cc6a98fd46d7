/*
 * Manages a lazily built shader glow drawable for a calculator button, pushing size, corner,
 * padding and alpha into it as named uniforms. getShaderDrawable must run first, because every
 * setter only writes to an existing drawable and otherwise just logs an error. The highlighted
 * flag and the dark-mode check are read only while the drawable is created, and they pick its
 * starting glow and padding alpha. fadeIn and fadeOut animate the padding alpha from its current
 * value; each cancels the other's animator, or with wait the fade-out holds until the fade-in
 * ends.
 */
package glow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import shader.GlowDrawable
import shader.ShaderOptions
import app.calculator.util.CalculatorUtils

class GlowDrawableWrapper {

    /**
     * RGBA with every channel at 1, sent as the lightColor uniform only when the drawable is
     * created, so later changes don't reach an existing drawable.
     */
    var lightColor = floatArrayOf(
        1f,
        1f,
        1f,
        1f
    )

    /**
     * Volatile so that the unlocked null check in getShaderDrawable sees a drawable published by
     * another thread.
     */
    @Volatile
    var shaderDrawable: GlowDrawable? = null

    var fadeInAnimator: ValueAnimator? = null
    var fadeOutAnimator: ValueAnimator? = null

    /**
     * Mirrors the last paddingAlpha uniform written, so a fade can start from the value currently
     * shown.
     */
    private var paddingAlpha = 0f
    /**
     * Read only in createShaderDrawable, so it must be set before the drawable is first created.
     */
    private var highlighted = false

    data class DrawableConfig(
        val width: Float,
        val height: Float,
        val cornerRadius: Float,
        val glowPadding: Float
    )

    /**
     * On every frame the value goes through setPaddingAlpha, which updates both the uniform and
     * paddingAlpha, and then the drawable is invalidated so it redraws.
     */
    private fun createAlphaAnimator(
        from: Float,
        to: Float,
        duration: Long,
    ): ValueAnimator {
        android.util.Log.d(
            "GlowDrawableWrapper",
            "createAlphaAnimator: $from $to ",
        )
        return ValueAnimator.ofFloat(from, to).apply {
            setDuration(duration)
            addUpdateListener { animation ->
                setPaddingAlpha(animation.animatedValue as Float)
                shaderDrawable?.invalidateSelf()
            }
        }
    }

    private fun createShaderDrawable(context: Context): GlowDrawable {
        return GlowDrawable(
            context,
            "cal_btn_glow_0328.coz",
            options = ShaderOptions(false)
        ).apply {
            setOffset(-8, -8)
            setUniform("BaseA", arrayOf(0f))
            // The starting values depend on theme and highlight: light mode without highlight
            // gives glow 0.2 and paddingAlpha 0.4, while dark mode with highlight gives glow 0.1
            // and paddingAlpha 0.29.
            if (CalculatorUtils.isDarkMode(context)) {
                if (highlighted) {
                    setUniform("glow", arrayOf(0.1f))
                } else {
                    setUniform("glow", arrayOf(0.1f))
                }
            } else {
                if (highlighted) {
                    setUniform("glow", arrayOf(0.1f))
                } else {
                    setUniform("glow", arrayOf(0.2f))
                }
            }
            setUniform("centerx", arrayOf(0.5f))
            setUniform("centery", arrayOf(0.5f))
            if (CalculatorUtils.isDarkMode(context)) {
                if (highlighted) {
                    paddingAlpha = 0.29f
                    setUniform("paddingAlpha", arrayOf(0.29f))
                } else {
                    paddingAlpha = 0.4f
                    setUniform("paddingAlpha", arrayOf(0.4f))
                }
            } else {
                if (highlighted) {
                    paddingAlpha = 0.36f
                    setUniform("paddingAlpha", arrayOf(0.36f))
                } else {
                    paddingAlpha = 0.4f
                    setUniform("paddingAlpha", arrayOf(0.4f))
                }
            }

            setUniform("lightColor", arrayOf(lightColor))
        }
    }

    // Lazily creates the shader drawable using double-checked locking.
    fun getShaderDrawable(context: Context): GlowDrawable {
        return shaderDrawable ?: synchronized(this) {
            if (shaderDrawable == null) {
                shaderDrawable = createShaderDrawable(context)
            }
            // The field is read again under the lock, and the elvis is needed because a var
            // property can't be smart-cast.
            shaderDrawable ?: throw IllegalStateException("Drawable initialization failed")
        }
    }

    fun applyConfig(config: DrawableConfig) {
        setButtonSize(config.width, config.height)
        setButtonCorner(config.cornerRadius)
        setPadding(config.glowPadding)
    }

    fun setSize(width: Float, height: Float, cornerRadius: Float) {
        // Setters log a missing drawable but don't throw, and the safe call then skips the uniform
        // write.
        shaderDrawable ?: Log.e("GlowDrawableWrapper", "setSize error, mShaderDrawable is null")
        setButtonSize(width, height)
        setButtonCorner(cornerRadius)
    }

    fun setButtonCorner(corner: Float) {
        shaderDrawable ?: Log.e(
            "GlowDrawableWrapper",
            "setButtonCorner error, mShaderDrawable is null"
        )
        shaderDrawable?.setUniform("buttonCorner", arrayOf(corner))
    }

    fun setButtonSize(width: Float, height: Float) {
        shaderDrawable ?: Log.e(
            "GlowDrawableWrapper",
            "setButtonSize error, mShaderDrawable is null"
        )
        shaderDrawable?.setUniform("buttonSize", arrayOf(width, height))
    }

    fun setPadding(padding: Float) {
        shaderDrawable ?: Log.e("GlowDrawableWrapper", "setPadding error, mShaderDrawable is null")
        shaderDrawable?.setUniform("padding", arrayOf(padding))
    }

    fun setHighlighted(value: Boolean) {
        this.highlighted = value
    }

    fun setPaddingAlpha(paddingAlpha: Float) {
        shaderDrawable ?: Log.e(
            "GlowDrawableWrapper",
            "setPaddingAlpha error, mShaderDrawable is null"
        )
        shaderDrawable?.setUniform("paddingAlpha", arrayOf(paddingAlpha))
        this.paddingAlpha = paddingAlpha
    }

    /**
     * Returns false with no change when there is no drawable or a fade-in is already running.
     * Otherwise it starts from the current paddingAlpha, so an interrupted fade-out continues from
     * its present value.
     */
    fun fadeIn(targetAlpha: Float, duration: Long): Boolean {
        if (shaderDrawable == null) {
            return false
        }
        if (fadeInAnimator?.isRunning == true) {
            return false
        }
        val startAlpha = paddingAlpha
        // Cancelling the fade-out stops its frame updates from overwriting the alpha that this
        // fade-in drives.
        fadeOutAnimator?.cancel()
        fadeInAnimator = createAlphaAnimator(startAlpha, targetAlpha, duration).apply {
            start()
        }
        return true
    }

    fun fadeOut(targetAlpha: Float, duration: Long, wait: Boolean): Boolean {
        if (shaderDrawable == null) {
            return false
        }
        if (fadeOutAnimator?.isRunning == true) {
            return false
        }

        // With wait, the fade-out is deferred until onAnimationEnd, which also fires on cancel. It
        // then starts from whatever paddingAlpha the fade-in left, for example 0.8 after a full
        // run from 0.4 to 0.8.
        fadeInAnimator?.let { currentFade ->
            if (wait && currentFade.isRunning) {
                // Start fading out only once the running fade-in has finished.
                currentFade.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        fadeOutAnimator = createAlphaAnimator(
                            from = paddingAlpha,
                            to = targetAlpha,
                            duration = duration
                        ).apply { start() }
                    }
                })
            } else {
                // Without waiting, the fade-in stops where it is and the fade-out starts from that
                // value.
                currentFade.cancel()
                fadeOutAnimator = createAlphaAnimator(
                    from = paddingAlpha,
                    to = targetAlpha,
                    duration = duration
                ).apply { start() }
            }
        }
        return true
    }

    companion object {
        private var defaultPaddingAlpha = 0.6f
        private var defaultAnimFactor = 0.7f

        fun getDefaultPaddingAlpha(): Float {
            return defaultPaddingAlpha
        }

    }
}
