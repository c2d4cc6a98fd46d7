/*
 * Keeps a table of up to 10 shader slots, each holding one child view, and drives a RuntimeShader
 * whose per-slot uniforms are named by appending the slot index (for example "centerx3" or
 * "marginAlpha3"). slotViews decides which child owns which slot, and slotStates holds each slot's
 * current alpha and its running fade animators. animateIn registers a child and fades its alpha
 * up. tryAnimateOut fades the alpha down and frees the slot when that fade ends. Per-frame alpha
 * values go through buildAnimator into the "marginAlpha" uniform, and the target view is
 * invalidated so it redraws with them.
 */
package glow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.view.View

class GlowController {
    /**
     * Used only once, to create the shader below.
     */
    private var shaderFactory = GlowShader()
    /**
     * Every uniform setter writes into this one object, so views given the effect through
     * setRenderEffectEnabled draw with whatever values the setters last wrote.
     */
    var shader: RuntimeShader = shaderFactory.createShader()

    /**
     * Entries are created lazily with getOrPut and are never removed, so a slot's last alpha is
     * kept after its view is released.
     */
    private val slotStates: MutableMap<Int, SourceState> = mutableMapOf()
    /**
     * A key being present is what marks a slot as taken for findFreeSlot. removeSlot deletes it
     * only when the stored view matches.
     */
    private val slotViews: MutableMap<Int, View> = mutableMapOf()

    data class GlowConfig(
        val centerX: Float,
        val centerY: Float,
        val width: Float,
        val height: Float,
        val radius: Float,
        val glowLength: Float
    ) {
        // Any value left unset is built as 0f.
        class GlowConfigBuilder {
            var centerX: Float = 0f
            var centerY: Float = 0f
            var width: Float = 0f
            var height: Float = 0f
            var radius: Float = 0f
            var glowLength: Float = 0f

            fun setCenter(centerX: Float, centerY: Float): GlowConfigBuilder {
                this.centerX = centerX
                this.centerY = centerY
                return this
            }

            fun setSize(width: Float, height: Float): GlowConfigBuilder {
                this.width = width
                this.height = height
                return this
            }

            fun setRadius(radius: Float): GlowConfigBuilder {
                this.radius = radius
                return this
            }

            fun setGlowLength(glowLength: Float): GlowConfigBuilder {
                this.glowLength = glowLength
                return this
            }

            fun build(): GlowConfig {
                return GlowConfig(
                    centerX = centerX,
                    centerY = centerY,
                    width = width,
                    height = height,
                    radius = radius,
                    glowLength = glowLength
                )
            }
        }
    }

    /**
     * Returns 0f until slot 0 has state.
     */
    val slotZeroAlpha: Float
        get() = slotStates[0]?.alpha ?: 0f

    /**
     * Resumes from the slot's current alpha when the child already owns a slot, so a glow can
     * reverse mid-fade without a jump. For example, a registered child at alpha 0.4 with
     * inStartAlpha 0 and inEndAlpha 0.8 animates from 0.4 to 0.8.
     */
    fun animateIn(
        child: View,
        view: View,
        inAlphaDuration: Long,
        inStartAlpha: Float,
        inEndAlpha: Float
    ): ValueAnimator {
        val slot = findSlot(child) ?: findFreeSlot()
        // With all slots taken the child gets no glow; the returned animator only keeps the timing.
        if (slot == -1) {
            return ValueAnimator.ofFloat(inStartAlpha, inEndAlpha).apply {
                duration = inAlphaDuration
                start()
            }
        }
        val slotState = slotStates.getOrPut(slot) { SourceState(slot) }
        // This runs before registerSlot, so it reflects only a registration made by an earlier
        // call.
        val resolvedStartAlpha = if (findSlot(child) != null) {
            slotState.alpha
        } else {
            inStartAlpha
        }

        // Cancelling a ValueAnimator also fires its end listeners. A running fade-out therefore
        // calls removeSlot here, which is why registerSlot comes after this step and puts the
        // child back.
        slotState.inAnimator?.cancel()
        slotState.outAnimator?.cancel()
        registerSlot(slot, child)

        val animator = buildAnimator(
            slot,
            view,
            inAlphaDuration,
            resolvedStartAlpha,
            inEndAlpha
        )
        animator.start()
        slotState.inAnimator = animator
        return animator
    }

    /**
     * Returns false when the glow is already invisible with its fade-in stopped, or when a
     * fade-out is already running. Otherwise it returns true.
     */
    fun tryAnimateOut(
        child: View,
        view: View,
        outAlphaDuration: Long,
        outStartAlpha: Float,
        outEndAlpha: Float,
        waitForInStart: Boolean
    ): Boolean {
        val slot = findSlot(child) ?: 0
        val slotState = slotStates.getOrPut(slot) { SourceState(slot) }

        // Nothing to fade out when the glow is invisible and its fade-in has stopped
        val shouldStartOut =
            slotState.alpha == 0f && slotState.inAnimator?.isRunning == false
        val outAnimatorRunning = slotState.outAnimator?.isRunning ?: false

        if (shouldStartOut || outAnimatorRunning) {
            return false
        }

        val inAnimator = slotState.inAnimator
        if (inAnimator != null) {
            // With waitForInStart set and a fade-in still running, the fade-out is built only once
            // that fade-in ends, so the two never drive the same uniform at once.
            if (waitForInStart && inAnimator.isRunning) {
                val listener = object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        val outAnimator = buildAnimator(
                            slot,
                            view,
                            outAlphaDuration,
                            outStartAlpha,
                            outEndAlpha
                        )
                        outAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)

                                // Passing the child means the slot is freed only if this child
                                // still owns it.
                                removeSlot(slot, child)
                            }
                        })
                        outAnimator.start()
                        slotState.outAnimator = outAnimator
                    }
                }
                inAnimator.addListener(listener)
            } else {
                val outAnimator = buildAnimator(
                    slot,
                    view,
                    outAlphaDuration,
                    outStartAlpha,
                    outEndAlpha
                )
                outAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        removeSlot(slot, child)
                    }
                })
                outAnimator.start()
                slotState.outAnimator = outAnimator
            }
        }
        return true
    }

    /**
     * Does nothing when the slot is already held, even by another view, so the enable flag is set
     * only on the first registration.
     */
    fun registerSlot(slot: Int, view: View) {
        if (!slotViews.containsKey(slot)) {
            slotViews[slot] = view
            setEnabled(slot, true)
        }
    }

    fun setRenderEffectEnabled(view: View, enabled: Boolean) {
        if (enabled) {
            // The view's own rendered content is bound to the shader uniform named "u_texture".
            view.setRenderEffect(RenderEffect.createRuntimeShaderEffect(shader, "u_texture"))
        } else {
            view.setRenderEffect(null)
        }
    }

    /**
     * The same dimensions are written to both the resolution uniform and the texture size uniform.
     */
    fun setResolution(width: Int, height: Int) {
        val screenWidth = width.toFloat()
        val screenHeight = height.toFloat()
        setResolutionUniform(screenWidth, screenHeight)
        setTextureSizeUniform(screenWidth, screenHeight)
    }

    /**
     * Linear scan over the occupied slots. Returns null when the child owns no slot.
     */
    fun findSlot(child: View): Int? {
        return slotViews.entries.find { it.value == child }?.key
    }

    // First of the 10 shader slots not in use, or -1 when all are taken
    fun findFreeSlot(): Int {
        var free = -1
        // Example: with slots 0, 1 and 3 taken, this returns 2.
        for (i in 0 until 10) {
            if (!slotViews.containsKey(i)) {
                free = i
                break
            }
        }
        return free
    }

    fun isAnimating(child: View): Boolean {
        val slot = findSlot(child)
        if (slot == -1) return false
        val ss = slotStates[slot] ?: return false
        return (ss.inAnimator?.isRunning == true) || (ss.outAnimator?.isRunning == true)
    }

    /**
     * end() jumps each animator to its final value and fires its end listeners, so a pending
     * fade-out frees its slot right away.
     */
    fun finishAnimations(child: View) {
        val slot = findSlot(child)
        if (slot == -1) return
        val ss = slot?.let { slotStates[it] }
        ss?.inAnimator?.end()
        ss?.outAnimator?.end()
    }

    /**
     * This writes uniforms but does not register the child. For an unregistered child the values
     * go to the first free slot, which a later animateIn picks up only if no other registration
     * takes it in between.
     */
    fun applyConfig(
        child: View, config: GlowConfig
    ) {
        val slot = findSlot(child) ?: findFreeSlot()
        if (slot == -1) return
        setCenter(child, config.centerX, config.centerY)
        setSize(child, config.width, config.height)
        setCorner(child, config.radius)
        setMargin(child, config.glowLength)
    }

    fun removeSlot(slot: Int, view: View) {
        val removed = slotViews.remove(slot, view)
        if (removed) {
            setEnabled(slot, false)
        }
    }

    /**
     * Per-slot record. alpha mirrors the last value sent to "marginAlpha".
     */
    data class SourceState(
        val slot: Int,
        var alpha: Float = 0f,
        var inAnimator: ValueAnimator? = null,
        var outAnimator: ValueAnimator? = null
    )

    /**
     * The corner grows by half the inset. For example, corner 12 with the default inset of 8 gives
     * 16.
     */
    fun setCorner(child: View, corner: Float, insetPadding: Float = defaultCorner) {
        val slot = findSlot(child) ?: findFreeSlot()
        shader.setFloatUniform("buttonCorner$slot", corner + insetPadding / 2f)
    }

    fun setSize(view: View, width: Float, height: Float, insetPadding: Float = defaultCorner) {
        val slot = findSlot(view) ?: findFreeSlot()
        if (slot == -1) return
        // The full inset is added to each dimension. For example, 100 by 40 with an inset of 8
        // becomes 108 by 48.
        shader.setFloatUniform("buttonSize$slot", width + insetPadding, height + insetPadding)
    }

    private fun setResolutionUniform(width: Float, height: Float) {
        shader.setFloatUniform("u_resolution", width, height)
    }

    private fun setTextureSizeUniform(width: Float, height: Float) {
        shader.setFloatUniform("u_texture_size", width, height)
    }

    private fun setCenter(view: View, x: Float, y: Float) {
        val slot = findSlot(view) ?: findFreeSlot()
        shader.setFloatUniform("centerx$slot", x)
        shader.setFloatUniform("centery$slot", y)
    }

    private fun setEnabled(slot: Int, enabled: Boolean) {
        // The slot's enable flag is passed as 1f or 0f.
        shader.setFloatUniform("enable$slot", if (enabled) 1f else 0f)
    }

    fun setMargin(child: View, margin: Float) {
        val slot = findSlot(child) ?: findFreeSlot()
        shader.setFloatUniform("margin$slot", margin)
    }

    fun setLightColor(child: View, r: Float, g: Float, b: Float, a: Float) {
        val slot = findSlot(child) ?: findFreeSlot()
        if (slot == -1) return
        shader.setFloatUniform("lightColor$slot", r, g, b, a)
    }

    /**
     * Storing the alpha lets animateIn resume from it and lets tryAnimateOut check it.
     */
    private fun setMarginAlpha(slot: Int, alpha: Float) {
        val ss = slotStates.getOrPut(slot) { SourceState(slot) }
        ss.alpha = alpha
        shader.setFloatUniform("marginAlpha$slot", alpha)
    }

    private fun buildAnimator(
        slot: Int,
        view: View,
        durationMs: Long,
        from: Float,
        to: Float
    ): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = durationMs
        // The listener captures the slot and the view, so each frame updates that slot's uniform
        // and redraws that view.
        animator.addUpdateListener { anim ->
            onAnimationUpdate(slot, view, anim)
        }
        return animator
    }

    private fun onAnimationUpdate(
        slot: Int,
        view: View,
        anim: ValueAnimator
    ) {
        // The animator comes from ofFloat, so the animated value is a Float.
        val value = anim.animatedValue as Float
        setMarginAlpha(slot, value)
        // Invalidating makes the view redraw with the updated uniform.
        view.invalidate()
    }

    companion object {
        @JvmField
        @Volatile
        var defaultAlpha: Float = 0.8f

        @JvmField
        @Volatile
        var defaultCorner: Float = 8f
    }
}
