/*
 * Drives the press glow on calculator frame buttons. On a touch-down, dispatchTouch and
 * onPointerDown fade the previous glow, find the frame under the touch through LayoutUtils,
 * configure and animate it through a GlowController, and install a per-view GlowDrawableWrapper as
 * that view's foreground through updatePressedView and createForeground. Calls share state:
 * pressedView, foregroundView, the cached glowEffect and glowAnimator, and glowChild and
 * focusedView, which choose between the highlighted and normal glow scales. Because glowAnimator
 * always points at the most recently created foreground, fadeOutGlow affects only that one.
 */
package app.calculator.util

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.calculator2.ui.widget.COUIButton
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import glow.GlowController
import glow.GlowDrawableWrapper
import shader.GlowDrawable

class GlowButtonController {

    companion object {
        /**
         * Shared by every instance; fades use the full value, and fade-in and animateIn use half
         * of it (170 ms at the default).
         */
        @JvmField
        var glowDuration: Long = 340L  // 发光持续时间（ms）
    }

    fun isPressed(): Boolean = pressed
    private var pressed = false                                        // 是否正在按压
    /**
     * Only a starting value; createForeground overwrites both scales each time it runs.
     */
    private var glowRadiusScale: Float = GlowDrawableWrapper.getDefaultPaddingAlpha()  // 发光半径缩放系数
    private var glowWidthScale: Float = 0.6f                          // 发光宽度缩放系数
    private var pressedView: View? = null                             // 被按下的视图
    private var focusedView: View? = null                             // 获焦的视图
    private var foregroundView: View? = null                          // 当前持有 foreground 的视图
    private var glowChild: View? = null                               // 当前持有发光效果的子视图
    private var glowVisible = true                                     // 发光是否可见
    private var enabled = true                                         // 控制器是否启用

    //glow var
    var glowEffect: GlowController? = null
        private set
    var glowAnimator: GlowDrawableWrapper? = null
        private set
    private var glowProgress = 0f

    // 子视图 -> 独立的发光 foreground drawable 包装器
    private val foregrounds = mutableMapOf<View, GlowDrawableWrapper>()


    fun dispatchTouch(ev: MotionEvent, root: ViewGroup, context: Context, glowEffect: GlowController, visibleMode: Int) {
        if (!enabled) return
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The running glow is faded and the previous pressed view animated out before
                // pressedView is replaced, so a quick second tap does not leave the old glow lit.
                fadeOutGlow()
                pressedView?.let { oldPressed -> showGlow(glowEffect, root, oldPressed) }
                // Null when no frame button is under the touch; nothing is then attached or
                // installed.
                pressedView = LayoutUtils.findFrameButtonAt(root, ev)
                pressedView?.let { pv ->
                    attachGlowFromEvent(ev, pv, root, glowEffect, context, visibleMode)
                    updatePressedView(ev, pressedView, root, context, glowEffect)
                    // A grouped frame passes the same animator and controller on to its tagged
                    // COUIButton child, with both scale factors at 1.
                    if(pressedView is ViewGroup) {
                        val childView = LayoutUtils.findTaggedButton(pressedView as ViewGroup)
                        childView?.let {cv ->
                            if(cv is COUIButton) {
                                cv.applyGlow(
                                    glowAnimator,
                                    this.glowEffect,
                                    glowVisible,
                                    1.0f,
                                    1.0f
                                )
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                fadeOutGlow()
                pressedView?.let { pv -> showGlow(glowEffect,root,pv) }
                // Clearing pressedView keeps the next ACTION_DOWN from animating this view out a
                // second time.
                pressedView = null
            }
        }
    }

    fun onPointerDown(ev: MotionEvent, mapped: MotionEvent, root: ViewGroup, context: Context, glowEffect: GlowController) {
        if (!enabled) return
        fadeOutGlow()
        pressedView?.let { oldPressed -> showGlow(glowEffect, root, oldPressed) }
        // With the cached controller cleared, the child's applyGlow below receives null, and
        // releasePressedGlow, isGlowActive and resetGlow do nothing until the next attach. The raw
        // event is used for hit-testing, and the mapped event only has its action checked in
        // updatePressedView.
        this.glowEffect = null
        pressedView = LayoutUtils.findFrameButtonAt(root, ev)
        pressedView?.let { pv ->
            updatePressedView(mapped, pressedView, root, context, glowEffect)
            if(pressedView is ViewGroup) {
                val childView = LayoutUtils.findTaggedButton(pressedView as ViewGroup)
                childView?.let {cv ->
                    if(cv is COUIButton) {
                        cv.applyGlow(
                            glowAnimator,
                            this.glowEffect,
                            glowVisible,
                            1.0f,
                            1.0f
                        )
                    }
                }
            }
        }
    }
    fun releasePressedGlow() {
        // Does nothing when no foreground has been installed or no controller is cached.
        foregroundView?.let { view ->
            glowEffect?.finishAnimations(view)
        }
    }
    fun fadeOutGlow(){
        if (!enabled) return
        // Fades the most recent foreground wrapper to 0 over glowDuration.
        glowAnimator?.fadeOut(0.0f,glowDuration, true)
    }
    fun fadeOutGlowAfter(glowDurationTemp: Long){
        if (!enabled) return
        glowAnimator?.fadeOut(0.0f,glowDurationTemp, true)
    }

    fun showGlow(glowEffect: GlowController, root: View, pressedView: View){
        if (!enabled) return
        if(CalculatorUtils.isDarkMode(root.context)){
            // Animates the glow out on pressedView, passing 0.25 in dark mode and 0.15 in light
            // mode, the same values that the attach methods pass to animateIn.
            glowEffect?.tryAnimateOut(pressedView, root, glowDuration, 0.25f, 0.0f,
                true)
        }else{
            glowEffect?.tryAnimateOut(pressedView, root, glowDuration, 0.15f, 0.0f, true)
        }
    }

    fun showGlowWithDuration(glowEffect: GlowController, root: View, pressedView: View, glowDurationTemp: Long){
        if (!enabled) return
        if(CalculatorUtils.isDarkMode(root.context)){
            glowEffect.tryAnimateOut(pressedView, root, glowDurationTemp, 0.25f, 0.0f,
                true)
        }else{
            glowEffect?.tryAnimateOut(pressedView, root, glowDurationTemp, 0.15f, 0.0f, true)
        }
    }

    /**
     * False when there is no foreground view or no cached controller; otherwise the controller's
     * isAnimating result for that view.
     */
    fun isGlowActive(): Boolean = foregroundView?.let { view ->
        glowEffect?.isAnimating(view) ?: false
    } ?: false

    /** 获取或创建子 View 的发光 foreground，返回 foreground */
    fun createForeground(child: View, context: Context, root: View): GlowDrawable? {
        // 确保 wrapper 存在
        glowAnimator = foregrounds.getOrPut(child) { GlowDrawableWrapper() }
        if(CalculatorUtils.isDarkMode(context)) {
            // Highlighting applies when glowChild and focusedView have equal ids. This includes
            // both being null, and two views that share the same id.
            if (glowChild?.id == focusedView?.id) {
                // 应用高亮
                glowAnimator?.setHighlighted(true)
                glowRadiusScale = 0.29f
                glowWidthScale = 0.3f
            } else {
                // 无高亮
                glowAnimator?.setHighlighted(false)
                glowRadiusScale = 0.4f
                glowWidthScale = 0.6f
            }
        }else{
            if (glowChild?.id == focusedView?.id) {
                // 应用高亮
                glowAnimator?.setHighlighted(true)
                glowRadiusScale = 0.36f
                glowWidthScale = 0.26f
            } else {
                // 无高亮
                glowAnimator?.setHighlighted(false)
                glowRadiusScale = 0.4f
                glowWidthScale = 0.6f
            }
        }
        // The shader drawable returned here becomes the view's foreground; it is null only if the
        // wrapper returns null.
        val drawable = glowAnimator?.getShaderDrawable(context)

        val eqFrameDrawable = root.findViewById<View>(R.id.eq_frame)
        // Only the equals frame gets a white lightColor uniform with alpha 0.4.
        if(eqFrameDrawable != null && child.id == eqFrameDrawable.id){
            val lightColor = floatArrayOf(1f, 1f, 1f, 0.4f)
            drawable?.setUniform("lightColor", arrayOf(lightColor))
        }
        // The drawable is sized to the child and given half its height as radius, so a 300x120
        // normal button gets radius 60 and glow width 300*0.6 = 180.
        glowAnimator!!.applyConfig(
            GlowDrawableWrapper.DrawableConfig(
                child.width.toFloat(),
                child.height.toFloat(),
                child.height / 2f,
                child.width * glowWidthScale
            )
        )
        // Fades in up to glowRadiusScale over half of glowDuration.
        glowAnimator!!.fadeIn(glowRadiusScale, glowDuration / 2)
        return drawable
    }

    /** 构建 GlowConfig 辅助函数 */
    fun buildGlowParams(
        cx: Float,
        cy: Float,
        childW: Float,
        childH: Float,
        knomDimen: Int,
        lightCoefficient: Float,
        context: Context
    ): GlowController.GlowConfig {
        val configBuilder = GlowController.GlowConfig.GlowConfigBuilder()
        configBuilder.setCenter(cx, cy)
        configBuilder.setSize(childW, childH)
        configBuilder.setRadius(childH / 2f)
        if(CalculatorUtils.isDarkMode(context)){
            if(glowChild?.id == focusedView?.id){
                // Glow length is (childH * lightCoefficient + DensityUtils.dpToPx(knomDimen)) *
                // 0.6. For childH 100, coefficient 0.5 and a dpToPx result of 20, that gives (50 +
                // 20) * 0.6 = 42.
                configBuilder.setGlowLength(
                    (childH * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
                )
            }else{
                configBuilder.setGlowLength(
                    (childH * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
                )
            }
        }else{
            if(glowChild?.id == focusedView?.id){
                configBuilder.setGlowLength(
                    (childH * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
                )
            }else{
                configBuilder.setGlowLength(
                    (childH * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
                )
            }
        }
        return configBuilder.build()
    }

    /** 构建 GlowConfig 辅助函数 */
    fun buildGlowParamsForView(
        cx: Float,
        cy: Float,
        child: View,
        lengthCoefficient: Float,
        heightCoefficient: Float,
        knomDimen: Int,
        lightCoefficient: Float,
        context: Context
    ): GlowController.GlowConfig {
        val configBuilder = GlowController.GlowConfig.GlowConfigBuilder()
        configBuilder.setCenter(cx, cy)
        // Both coefficients scale the size before the radius and glow length are derived from it,
        // so 0.5 on a 120-pixel height gives radius 30.
        configBuilder.setSize(child.width * lengthCoefficient, child.height * heightCoefficient)
        configBuilder.setRadius(child.height * heightCoefficient/ 2f)
        if(CalculatorUtils.isDarkMode(context)){
            configBuilder.setGlowLength(
                (child.height * heightCoefficient * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
            )
        }else{
            configBuilder.setGlowLength(
                (child.height * heightCoefficient * lightCoefficient + DensityUtils.dpToPx(knomDimen, context.resources)) * 0.6f
            )
        }
        return configBuilder.build()
    }

    fun resetGlow(){
        foregroundView?.let { view ->
            glowEffect?.setSize(view, 0f, 0f, 0f)
        }
    }

    fun applyPrimaryColor(context: Context, view: View, glowEffect: GlowController){
        // Falls back to transparent when the theme lacks the attribute. Each channel is scaled to
        // 0..1, so 0xFF3366FF gives red 0.2, green 0.4, blue 1.0 and alpha 1.0.
        val primaryColor = COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary, Color.TRANSPARENT)
        glowEffect?.setLightColor(
            view,
            Color.red(primaryColor) / 255f,
            Color.green(primaryColor) / 255f,
            Color.blue(primaryColor) / 255f,
            Color.alpha(primaryColor) / 255f
        )
    }

    /** 更新被按下的视图，释放旧 glow，应用新的发光 foreground */
    fun updatePressedView(
        ev: MotionEvent,
        pressedView: View?,
        root: View,
        context: Context,
        glowEffect: GlowController
    ) {
        if (!enabled) return
        // 释放旧 glow
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            // Only on ACTION_MOVE is the given view faded and animated out before its foreground
            // is rebuilt.
            fadeOutGlow()
            pressedView?.let { oldPressed -> showGlow(glowEffect,root,oldPressed) }
        }

        pressedView?.let { pv ->
            // 应用新的发光 foreground
            foregroundView = pv
            // Replacing the foreground also repoints glowAnimator, through createForeground, at
            // this view's wrapper.
            pv.apply { foreground = createForeground(pv, context, root) }
        }
    }

    /**
     * 将 glow 附加到传入的 child
     */
    fun attachGlow(
        ev: MotionEvent,
        child: View,
        root: View,
        focusedView: View?,
        glowEffect: GlowController,
        cx: Float,
        cy: Float,
        context: Context,
        widthCoefficient: Float,
        heightCoefficient: Float,
        glowVisible: Boolean,
        knomDimen: Int
    ) {
        if (!enabled) return
        // These two fields decide whether the next createForeground call applies highlight scales.
        glowChild = child
        this.focusedView = focusedView

        // Padding is subtracted after scaling: width 200, coefficient 0.9 and padding 10 + 10 give
        // 160.
        val childW = child.width*widthCoefficient-child.paddingStart-child.paddingEnd
        val childH = child.height*heightCoefficient-child.paddingTop-child.paddingBottom
        if(CalculatorUtils.isDarkMode(context)){
            glowEffect?.applyConfig(child, buildGlowParams(cx, cy, childW, childH, knomDimen, 0.5f, context))
        }else{
            glowEffect?.applyConfig(child, buildGlowParams(cx, cy, childW, childH, knomDimen, 0.35f, context))
        }
        // The focused child takes the theme primary color; every other child is lit opaque white.
        if (focusedView != null && child.id == focusedView.id) {
            applyPrimaryColor(context, child, glowEffect)
        } else {
            glowEffect?.setLightColor(child, 1f, 1f, 1f, 1f)
        }
        // 上一个发光效果的当前进度
        glowProgress = this.glowEffect?.slotZeroAlpha ?: 0f
        if(CalculatorUtils.isDarkMode(context)){
            if(focusedView != null && child.id == focusedView.id){
                glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.25f)
            }else{
                glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.25f)
            }
        }else{
            if(focusedView != null && child.id == focusedView.id){
                glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.15f)
            }else{
                glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.15f)
            }
        }
        // 缓存
        this.glowEffect = glowEffect
        this.glowVisible = glowVisible
    }

    /**
     * 将 glow 附加到传入的 child
     */
    fun attachGlowForView(
        ev: MotionEvent,
        child: View,
        root: View,
        focusedView: View?,
        glowEffect: GlowController,
        cx: Float,
        cy: Float,
        context: Context,
        knomDimen: Int
    ) {
        if (!enabled) return
        glowChild = child
        this.focusedView = focusedView

        // Unlike attachGlow, the full view size is used, with no padding subtracted and both
        // coefficients at 1.
        if(CalculatorUtils.isDarkMode(context)){
            glowEffect?.applyConfig(child, buildGlowParamsForView(cx, cy, child, 1.0f, 1.0f, knomDimen, 0.5f, context))
        }else{
            glowEffect?.applyConfig(child, buildGlowParamsForView(cx, cy, child, 1.0f, 1.0f, knomDimen, 0.35f, context))
        }
        if (focusedView != null && child.id == focusedView.id) {
            applyPrimaryColor(context, child, glowEffect)
        } else {
            glowEffect?.setLightColor(child, 1f, 1f, 1f, 1f)
        }
        // 上一个发光效果的当前进度
        glowProgress = this.glowEffect?.slotZeroAlpha ?: 0f
        if(CalculatorUtils.isDarkMode(context)){
            glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.25f)
        }else{
            glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.15f)
        }
        // 缓存
        this.glowEffect = glowEffect
        // Always visible here, whatever the earlier attachGlow call stored.
        this.glowVisible = true
    }

    /**
     * 将 glow 附加到传入的 child，中心点取 child 在 root 中的相对位置
     */
    fun attachGlowFromEvent(
        ev: MotionEvent,
        child: View,
        root: View,
        glowEffect: GlowController,
        context: Context,
        knomDimen: Int,
        widthCoefficient: Float = 1.0f,
        heightCoefficient: Float = 1.0f,
    ) {
        if (!enabled) return

        // The center is a fraction of the root: a child at x 100 with width 200, in a root 1000
        // wide, gives cx 0.2.
        val cx = (child.x + child.width / 2f) / root.width
        val cy = (child.y + child.height / 2f) / root.height

        pressed = true
        val eqFrameDrawable = root.findViewById<View>(R.id.eq_frame)

        if(CalculatorUtils.isDarkMode(context)){
            glowEffect.applyConfig(child, buildGlowParamsForView(cx, cy, child, 1.0f, 1.0f, knomDimen, 0.5f, context))
        }else{
            glowEffect.applyConfig(child, buildGlowParamsForView(cx, cy, child, 1.0f, 1.0f, knomDimen, 0.35f, context))
        }
        // Here the equals frame, not focusedView, decides the primary color. glowChild and
        // focusedView are left unchanged, so createForeground keeps the highlight state from
        // earlier attach calls.
        if (eqFrameDrawable != null && child.id == eqFrameDrawable.id) {
            applyPrimaryColor(context, child, glowEffect)
        } else {
            glowEffect?.setLightColor(child, 1f, 1f, 1f, 1f)
        }
        // 上一个发光效果的当前进度
        glowProgress = this.glowEffect?.slotZeroAlpha ?: 0f
        if(CalculatorUtils.isDarkMode(context)){
            glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.25f)
        }else{
            glowEffect.animateIn(child, root, glowDuration/2, glowProgress, 0.15f)
        }
        // 缓存
        this.glowEffect = glowEffect
        this.glowVisible = true
    }

}
