/*
 * Makes a list row shrink slightly while pressed and spring back on release. On touch down,
 * dispatchTouchEvent starts a 200 ms press animation from scale 1.0 to 0.95. On up or cancel it
 * starts a 340 ms release animation back to 1.0. The two animations share currentScale, so the
 * release begins wherever the press stopped. Every animated value passes through setScale, which
 * clamps it and multiplies it into the base scales, while onMeasure separately recomputes
 * measuredScale from the row's area.
 */
package com.android.calculator2.ui.listitem;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

public class HistoryItem extends ConstraintLayout {
  public float currentScale = 1.0F;
  
  public float baseScaleX = 1.0F;
  
  public float baseScaleY = 1.0F;
  
  public float measuredScale = 1.0F;
  
  public long pressEndTime = -1L;
  
  public long pressStartTime = -1L;
  
  public ValueAnimator pressAnimator = null;
  
  public HistoryItem(Context paramContext) {
    super(paramContext);
  }
  
  public HistoryItem(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }
  
  public HistoryItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  // Scale derived from the item's area: small items keep full size, larger ones interpolate up to 0.98.
  public final float computeScale(int paramInt1, int paramInt2) {
    float f = (paramInt1 * paramInt2);
    if (f < 2500.0F)
      return 1.0F; 
    if (f > 72160.0F)
      return 0.98F; 
    // The result rises linearly from 0.93 at 2500 square pixels to about 0.98 at 72160; for
    // example, a 200 by 200 row gives (40000 - 2500) × 7.177722e-07 + 0.93 ≈ 0.957, while areas
    // under 2500 skip the ramp and return 1.0.
    return (f - 2500.0F) * 7.177722e-07F + 0.93F;
  }
  
  public final void onPressUpdate(ValueAnimator paramValueAnimator, ValueAnimator paramValueAnimator1) {
    Object object = paramValueAnimator.getAnimatedValue("scaleHolder");
    // Saving the value lets startReleaseAnimation start from this scale instead of jumping back to
    // the press start.
    if (object != null)
      this.currentScale = ((Float)object).floatValue(); 
    setScale(this.currentScale);
  }
  
  public final void onReleaseUpdate(ValueAnimator paramValueAnimator, ValueAnimator paramValueAnimator1) {
    Object object = paramValueAnimator.getAnimatedValue("scaleHolder");
    if (object != null)
      setScale(((Float)object).floatValue()); 
  }
  
  private void setScale(float paramFloat) {
    // Clamped to 0.93–1.0, so an input of 0.5 still draws at 0.93 of the base scale.
    paramFloat = Math.max(0.93F, Math.min(1.0F, paramFloat));
    setScaleX(this.baseScaleX * paramFloat);
    setScaleY(this.baseScaleY * paramFloat);
    invalidate();
  }
  
  public final ValueAnimator startPressAnimation() {
    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("scaleHolder", new float[] { 1.0F, 0.95F }) });
    valueAnimator.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F));
    valueAnimator.addUpdateListener(animation -> onPressUpdate(valueAnimator, animation));
    valueAnimator.setDuration(200L);
    valueAnimator.start();
    return valueAnimator;
  }
  
  public final void startReleaseAnimation() {
    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("scaleHolder", new float[] { this.currentScale, 1.0F }) });
    valueAnimator.setInterpolator(new PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F));
    valueAnimator.addUpdateListener(animation -> onReleaseUpdate(valueAnimator, animation));
    valueAnimator.setDuration(340L);
    valueAnimator.start();
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
    int i = paramMotionEvent.getAction();
    // Action 0 is touch down, and actions 1 (up) and 3 (cancel) both trigger the release.
    if (i != 0) {
      if (i == 1 || i == 3) {
        this.pressEndTime = System.currentTimeMillis();
        // For a tap of 70 ms or less, the press animation is cancelled first so it stops writing
        // currentScale while the release runs.
        if (this.pressEndTime - this.pressStartTime <= 70.0F) {
          ValueAnimator valueAnimator = this.pressAnimator;
          if (valueAnimator != null && valueAnimator.isRunning()) {
            this.pressAnimator.cancel();
            this.pressAnimator = null;
          } 
        } 
        startReleaseAnimation();
      } 
    } else {
      this.pressStartTime = System.currentTimeMillis();
      this.pressAnimator = startPressAnimation();
    } 
    // Events always continue through the parent implementation, so the scaling never consumes a
    // touch.
    return super.dispatchTouchEvent(paramMotionEvent);
  }
  
  @Override
  public void onMeasure(int paramInt1, int paramInt2) {
    super.onMeasure(paramInt1, paramInt2);
    this.measuredScale = computeScale(getMeasuredWidth(), getMeasuredHeight());
  }
}
