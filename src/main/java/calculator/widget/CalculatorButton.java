/*
 * Draws a press feedback behind a calculator key's text: a normal and a blurred drawable, each
 * scaled around the view center and faded by its own factor. The constructor reads a style key
 * from the view's attributes, and onFinishInflate turns that key into drawables, a press scale and
 * a size through a static cache shared by all buttons with the same key. Touch down plays a short
 * press animation, and up or cancel plays a longer release animation. The animators drive the
 * scale and alpha fields through the public setters, and the end of the release animation sets
 * idle again so onDraw stops drawing the feedback.
 */
package calculator.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;
import ui.res.Styleable;

/**
 * custom button
 */
public class CalculatorButton extends Button {
    /**
     * style attribute of the button
     */
    public String styleKey;
    /**
     * Set only in onFinishInflate. drawPressFeedback uses it and blurDrawable with no null check,
     * so onFinishInflate must run before a touch makes the view draw feedback.
     */
    public Drawable normalDrawable;
    /**
     * Peak alpha factor: the press animation fades the normal drawable up to it, the release
     * animation fades the normal drawable out from it, and the blur fade peaks at it.
     */
    public float pressedAlpha = 0.9f;
    /**
     * End value of both release scale tracks. onFinishInflate may replace the default for each
     * style, and the animators take the value when ensureAnimators creates them.
     */
    public float pressedScale = 1.5f;
    /**
     * drawPressFeedback multiplies this by 255 for setAlpha, so 0.85 gives (int) 216.75 = 216. The
     * animators overwrite it through setNormalAlpha.
     */
    public float normalAlphaFactor = 0.85f;
    /**
     * Scaled by 255 in the same way and written by the release animation through setBlurAlpha.
     */
    public float blurAlphaFactor = 0.85f;
    /**
     * Start value of the press animation's normal-scale track. Only the uncached port37 and port55
     * paths change it, setting it to 1.
     */
    public float releasedScale = 0.80f;
    /**
     * While this is false, onDraw draws the feedback drawables. onTouchEvent clears it, and
     * idleListener sets it again when the release set ends.
     */
    public boolean idle = true;
    //overrides default if non zero
    public int drawableWidthOverride = 0;
    /**
     * Only the release animator has this listener, so the press animation alone never sets idle
     * back to true.
     */
    public Animator.AnimatorListener idleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            idle = true;
        }
    };
    /**
     * Both scales start at 0, so the scaled feedback drawables have no visible size until an
     * animator writes them.
     */
    public float normalScale;
    public float blurScale;
    public Drawable blurDrawable;
    /**
     * ensureAnimators builds both sets on the first touch event, and every later press and release
     * reuses them.
     */
    public AnimatorSet pressAnimator;
    public AnimatorSet releaseAnimator;
    /**
     * Kept from the constructor for drawable and dimension lookups and for the cache preload on
     * touch down.
     */
    public Context context;

    /**
     * width and height
     */
    public int buttonWidth;
    /**
     * onFinishInflate fills both from dimension resources or the cache, but drawPressFeedback
     * overwrites them with the measured getWidth and getHeight on every feedback frame.
     */
    public int buttonHeight;
    /**
     * Boxed and null until the first touch. onTouchEvent sets it to true on down and false on up
     * or cancel.
     */
    public Boolean pressed;

    public CalculatorButton(Context context) {
        this(context, null);
    }

    public CalculatorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.CalculatorButton);
         // TypedArray.getString returns null when the attribute is absent, and onFinishInflate
         // cannot switch on a null key.
         styleKey = a.getString(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The feedback is drawn before super.onDraw, so the text and compound drawables paint over
        // it.
        if (!idle) {
            drawPressFeedback(canvas);
        }
        // The translation from applyCompoundOffset is not restored, so it also moves everything
        // super.onDraw paints.
        super.onDraw(applyCompoundOffset(canvas));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // drawableCache is static, so detaching any one button empties the entries for every
        // style, and the next inflated button rebuilds its entry.
        if (drawableCache.size() != 0) {
            drawableCache.clear();
        }
    }

    /**
     * draws the press feedback drawables
     *
     * @param canvas canvas
     */
    public final void drawPressFeedback(Canvas canvas) {
        buttonHeight = getHeight();
        buttonWidth = getWidth();
        // By default the bounds are a square as tall as the view, centered horizontally: width 200
        // and height 120 give left 40, right 160, top 0, bottom 120.
        int left = (buttonWidth - buttonHeight) / 2;
        int right = buttonWidth - left;
        int top = 0;
        int bottom = buttonHeight;
        int centerX = buttonWidth / 2;
        int centerY = buttonHeight / 2;
        // convert instead centers a square as wide as the view vertically: width 120 and height
        // 200 give top 40, bottom 160, left 0, right 120.
        if ("convert".equals(styleKey)) {
            top = (buttonHeight - buttonWidth) / 2;
            left = 0;
            bottom = buttonHeight - top;
            right = buttonWidth;
        }
        if ("port55".equals(styleKey) || "land55".equals(styleKey) ||
                "port73".equals(styleKey) || "temperature_sign".equals(styleKey)) {
            // These styles size the bounds to half the drawable's intrinsic size and center it
            // with an absolute difference: height 100 and intrinsic height 80 give top |100 - 40|
            // / 2 = 30 and bottom 70.
            top = Math.abs(buttonHeight - normalDrawable.getIntrinsicHeight() / 2) / 2;
            left = Math.abs(buttonWidth - normalDrawable.getIntrinsicWidth() / 2) / 2;
            right = left + normalDrawable.getIntrinsicWidth() / 2;
            bottom = buttonHeight - top;
        }
        if ("land".equals(styleKey)) {
            // land uses the same half-size centering, but it clamps a negative offset to 0 instead
            // of taking the absolute value, and mirrors left to get right.
            top = (buttonHeight - normalDrawable.getIntrinsicHeight() / 2) / 2;
            if (top <= 0) {
                top = 0;
            }
            left = (buttonWidth - normalDrawable.getIntrinsicWidth() / 2) / 2;
            if (left <= 0) {
                left = 0;
            }
            right = buttonWidth - left;
            bottom = buttonHeight - top;
        }
        if ("port37".equals(styleKey)) {
            // port37 centers only horizontally; top keeps its default of 0 and the bounds span the
            // full height.
            left = Math.abs(buttonWidth - normalDrawable.getIntrinsicWidth() / 2) / 2;
            right = left + normalDrawable.getIntrinsicWidth() / 2;
            bottom = buttonHeight;
        }
        canvas.save();
        // Each drawable is scaled around the view center inside its own save and restore, so the
        // two scales never compound and the text drawn afterwards is not scaled.
        canvas.scale(normalScale, normalScale, centerX, centerY);
        normalDrawable.setAlpha((int) (255 * normalAlphaFactor));
        normalDrawable.setBounds(left, top, right, bottom);
        normalDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.scale(blurScale, blurScale, centerX, centerY);
        blurDrawable.setBounds(left, top, right, bottom);
        blurDrawable.setAlpha((int) (255 * blurAlphaFactor));
        blurDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * click animator
     */
    public final void startReleaseAnimation() {
        // Ending a running press set jumps it to its final values before the release set starts
        // from its own start values.
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.end();
        }
        if (releaseAnimator != null) {
            releaseAnimator.start();
        }
    }

    public final void startPressAnimation(MotionEvent event) {
        // Ending a running release set also fires idleListener, which sets idle to true.
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.end();
        }
        if (pressAnimator != null) {
            // A press already in progress is ended and restarted, so its tracks begin again from
            // releasedScale and alpha 0.
            if (pressAnimator.isRunning()) {
                pressAnimator.end();
            }
            pressAnimator.start();
        }
        // The view redraws here even before the animator's first update.
        invalidate();
    }

    public final void handleRelease(MotionEvent event) {
        startReleaseAnimation();
        invalidate();
    }

    /**
     * ObjectAnimator finds this setter through the property name "normalScale" at run time, so
     * renaming it stops the animation without a compile error. The same holds for the other three
     * setters.
     */
    public void setNormalScale(float scale) {
        normalScale = scale;
        invalidate();
    }

    public void setBlurScale(float scale) {
        blurScale = scale;
        invalidate();
    }

    /**
     * The property name "normalAlpha" maps to this setter, which writes normalAlphaFactor, so the
     * property name and the field name differ.
     */
    public void setNormalAlpha(float alpha) {
        normalAlphaFactor = alpha;
        invalidate();
    }

    public void setBlurAlpha(float alpha) {
        blurAlphaFactor = alpha;
        invalidate();
    }

    /**
     * click animator
     */
    public final void ensureAnimators() {
        // The animators are built on first use, so they read pressedScale and releasedScale as
        // onFinishInflate left them.
        if (pressAnimator == null) {
            createPressAnimator();
        }
        if (releaseAnimator == null) {
            createReleaseAnimator();
        }
    }

    public final void createReleaseAnimator() {
        // All four release tracks start together. The normal drawable grows from 1.1 to
        // pressedScale and fades out in 160 ms, while the blur drawable grows the same way over
        // 400 ms, so the set ends after 400 ms.
        PathInterpolator releaseInterpolator = new PathInterpolator(0.0f, 0.0f, 0.6f, 1.0f);
        releaseAnimator = new AnimatorSet();
        Animator normalScaleAnim = ObjectAnimator.ofFloat(
                CalculatorButton.this, "normalScale", 1.1f, pressedScale);
        normalScaleAnim.setDuration(160);
        normalScaleAnim.setInterpolator(releaseInterpolator);
        Animator normalAlphaAnim = ObjectAnimator.ofFloat(
                CalculatorButton.this, "normalAlpha", pressedAlpha, 0);
        normalAlphaAnim.setDuration(160);
        normalAlphaAnim.setInterpolator(releaseInterpolator);
        // Keyframes at fractions 0, 0.5 and 1 make blur alpha rise from 0 to pressedAlpha halfway
        // through and fall back to 0.
        PropertyValuesHolder blurFrames = PropertyValuesHolder.ofKeyframe("blurAlpha",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.5f, pressedAlpha),
                Keyframe.ofFloat(1f, 0f));
        Animator blurAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(CalculatorButton.this, blurFrames);
        blurAlphaAnim.setDuration(400);
        blurAlphaAnim.setInterpolator(releaseInterpolator);
        Animator blurScaleAnim = ObjectAnimator.ofFloat(
                CalculatorButton.this, "blurScale", 1.1f, pressedScale);
        blurScaleAnim.setDuration(400);
        blurScaleAnim.setInterpolator(releaseInterpolator);
        releaseAnimator.play(normalScaleAnim)
                .with(normalAlphaAnim)
                .with(blurScaleAnim)
                .with(blurAlphaAnim);
        // The listener fires when the whole set ends, which returns the button to idle and stops
        // the feedback drawing.
        releaseAnimator.addListener(idleListener);
    }

    public final void createPressAnimator() {
        pressAnimator = new AnimatorSet();
        // The set's duration and interpolator apply to both child tracks. Only the normal drawable
        // animates here, so the blur drawable keeps the scale and alpha the last release left it
        // with.
        pressAnimator.setDuration(100);
        pressAnimator.setInterpolator(new PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f));
        Animator normalScaleAnim = ObjectAnimator.ofFloat(
                CalculatorButton.this, "normalScale", releasedScale, 1.1f);
        Animator normalAlphaAnim = ObjectAnimator.ofFloat(
                CalculatorButton.this, "normalAlpha", 0, pressedAlpha);
        pressAnimator.play(normalScaleAnim).with(normalAlphaAnim);
    }

    public final Canvas applyCompoundOffset(Canvas canvas) {
        // getCompoundDrawables returns the drawables in the order left, top, right, bottom, so
        // index 1 is the top drawable whatever the local name says.
        Drawable[] cd = getCompoundDrawables();
        Drawable bottom = cd[1];
        Drawable left = cd[0];
        if (bottom != null) {
            // With a drawable at index 1, the canvas moves vertically by half of (drawable height
            // + padding - view width): height 40, padding 8 and width 200 give (48 - 200) / 2 =
            // -76. The left drawable is used only when index 1 is null.
            float bottomMargin = bottom.getIntrinsicHeight() + getCompoundDrawablePadding();
            canvas.translate(0, (bottomMargin - getWidth()) / 2f);
        } else if (left != null) {
            int drawableWidth = left.getIntrinsicWidth();
            int verticalShift = 0;
            // A non-zero override replaces the drawable width in the margin and adds a vertical
            // shift of half the difference: intrinsic 60, override 40, padding 10 and width 200
            // give a horizontal shift of -(50 - 200) / 2 = 75 and a vertical shift of 10.
            if (drawableWidthOverride != 0) {
                drawableWidth = drawableWidthOverride;
                verticalShift = (left.getIntrinsicWidth() - drawableWidthOverride) / 2;
            }
            float leftMargin = drawableWidth + getCompoundDrawablePadding();
            canvas.translate(-(leftMargin - getWidth()) / 2f, verticalShift);
        }
        return canvas;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The map is raw-typed, so the entry is cast back. An unknown key yields null, which leads
        // to the rebuild.
        ButtonStyleCache buttonStyleCache = (ButtonStyleCache) drawableCache.get(styleKey);
        // A cached entry is reused only if both of its drawables expose a constant state to copy
        // from. Otherwise the style is rebuilt and its entry replaced.
        if (buttonStyleCache == null || buttonStyleCache.normalDrawable.getConstantState() == null
                || buttonStyleCache.blurDrawable.getConstantState() == null) {
            // styleKey must not be null here, because switching on a null String throws
            // NullPointerException.
            switch (styleKey) {
                case "port":
                case "FloatWindow":
                    pressedScale = 1.2F;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port_width);
                    break;
                case "port37":
                case "port55":
                    pressedScale = 1.3F;
                    // The cache entry holds no releasedScale, so only this uncached path changes
                    // it.
                    releasedScale = 1F;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_55);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_55);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port55_width);
                    break;
                case "port73":
                    pressedScale = 1.3F;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_55);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_55);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port73_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port73_width);
                    break;
                case "land":
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle_land);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle_land);
                    pressedScale = 1.5f;
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_land_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_land_width);
                    break;
                case "convert":
                    pressedScale = 1.2F;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_convert_width);
                    break;
                // tab and the default case leave pressedScale at its current value, which is then
                // stored in the cache.
                case "tab":
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_tab_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_tab_width);
                    break;
                case "temperature_sign":
                    pressedScale = 1.5F;
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    // The cast applies before the multiplication, so a dimension of 45.6 becomes
                    // 45 and then 90.
                    buttonHeight = (int) context.getResources()
                            .getDimension(R.dimen.input_board_button_convert_height) * 2;
                    buttonWidth = (int) context.getResources()
                            .getDimension(R.dimen.input_board_button_convert_width);
                    break;
                default:
                    normalDrawable = context.getDrawable(R.drawable.number_keyboard_normal_circle);
                    blurDrawable = context.getDrawable(R.drawable.number_keyboard_blur_circle);
                    buttonHeight = (int) context.getResources().getDimension(R.dimen.input_board_button_port_height);
                    buttonWidth = (int) context.getResources().getDimension(R.dimen.input_board_button_port_width);
                    break;
            }
            // On this path the cache stores the very drawables this button uses, while later
            // buttons of the same style get new Drawable objects from their constant state.
            ButtonStyleCache buttonStyleCache1 = new ButtonStyleCache();
            buttonStyleCache1.pressScale = pressedScale;
            buttonStyleCache1.normalDrawable = normalDrawable;
            buttonStyleCache1.blurDrawable = blurDrawable;
            buttonStyleCache1.height = buttonHeight;
            buttonStyleCache1.width = buttonWidth;
            final int color = getContext().getColor(R.color.calculator_input_bg);
            // Both drawables are tinted with the input background color, here and again on the
            // cached path.
            com.garberex.appcompat.tintimageview.COUITintUtil.tintDrawable(buttonStyleCache1.normalDrawable, color);
            com.garberex.appcompat.tintimageview.COUITintUtil.tintDrawable(buttonStyleCache1.blurDrawable, color);
            drawableCache.put(styleKey, buttonStyleCache1);
        } else {
            pressedScale = buttonStyleCache.pressScale;
            // newDrawable builds a separate Drawable object for this button from the cached one's
            // constant state.
            normalDrawable = buttonStyleCache.normalDrawable.getConstantState().newDrawable();
            blurDrawable = buttonStyleCache.blurDrawable.getConstantState().newDrawable();
            final int color = getContext().getColor(R.color.calculator_input_bg);
            com.garberex.appcompat.tintimageview.COUITintUtil.tintDrawable(normalDrawable, color);
            com.garberex.appcompat.tintimageview.COUITintUtil.tintDrawable(blurDrawable, color);
            // On this path the size comes from the cache, not from resources.
            buttonHeight = buttonStyleCache.height;
            buttonWidth = buttonStyleCache.width;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The animators are created on the first touch event, not at inflation.
        ensureAnimators();
        // Each touch event clears idle, so onDraw draws the feedback until the release set ends.
        idle = false;
        boolean superResult = super.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                final boolean enabled = isEnabled();
                // Only an enabled button preloads the cache on touch down; the press animation
                // runs either way.
                if (enabled) {
                    CalculatorUtils.preloadCache(context);
                }
                startPressAnimation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                pressed = false;
                handleRelease(event);
                // super.onTouchEvent has already received this event above, so this return value
                // does not change how the button handled it.
                return false;
            default:
                break;
        }
        return superResult;
    }

    /**
     * A snapshot of what onFinishInflate resolves for one style: press scale, the two feedback
     * drawables and the resource size.
     */
    public static class ButtonStyleCache {
        public int height;
        public int width;
        public float pressScale;
        public Drawable normalDrawable;
        public Drawable blurDrawable;
    }

    /**
     * Static and raw-typed: one map from style key to ButtonStyleCache, shared by every
     * CalculatorButton and emptied when any of them detaches.
     */
    public static final ArrayMap drawableCache = new ArrayMap();
}
