/*
 * Displays a calculator result whose text shrinks to fit, with two modes chosen by setMoreLine.
 * The constructor picks a base text size from screen height, layout type and font scale.
 * autoFitText runs on size and text changes and steps the shared paint down from that size. In
 * single-line mode, onDraw paints the text itself with that paint, centred vertically. In
 * multi-line mode the normal EditText drawing is used, setText reformats input for basePosition,
 * and a touch that drags far enough blocks the next focus request.
 */
package com.android.calculator2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.android.calculator2.activity.ExchangeRateActivity;
import com.coloros.calculator.R;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;

import app.calculator.util.BaseConvertUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DensityUtils;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;

import math.MathUtils;

@SuppressLint({"AppCompatCustomView"})
public class ColorAdjustSizeEditText extends EditText {
  public int baseTextSize = 0; 
  // Number base passed to the result formatter in multi-line mode; getBasePosition treats 0 as 10.
  public int basePosition = 10; 
  
  public Context context; 
  
  public Typeface mediumTypeface = Typeface.create("sans-serif-medium", 0);
  
  // Set by a long drag in multi-line mode and consumed by requestFocus; a click or long click
  // clears it.
  public boolean movedBeyondSlop;
  
  public boolean moreLine = false;
  
  public volatile Paint paint;
  
  public float touchDownX = 0.0F;
  
  public float touchDownY = 0.0F;
  
  public ColorAdjustSizeEditText(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    this.paint = getPaint();
    this.paint.setTextAlign(Paint.Align.LEFT);
    this.paint.setTypeface(this.mediumTypeface);
    int[] arrayOfInt = LayoutUtils.resolveScreenSize(this.context, false);
    int j = arrayOfInt[1];
    int i = CalculatorUtils.getWindowModeType(this.context);
    // In window mode 6, the cutout size is taken off the height before the dp thresholds below are
    // checked.
    if (i == 6)
      j -= CalculatorUtils.getCutoutSize(); 
    Context context = this.context;
    // A height under 460 dp counts as short, or under 490 dp inside ExchangeRateActivity, and a
    // short screen uses the smaller display dimension.
    boolean bool2 = DensityUtils.pxToDp(context, j) < 460;
    if (paramContext instanceof ExchangeRateActivity)
      bool2 = DensityUtils.pxToDp(this.context, j) < 490; 
    float f = paramContext.getResources().getConfiguration().fontScale;
    boolean bool3 = LayoutUtils.isCompactLayout(this.context);
    PrefsCache.getAspectRatioType(this.context);
    if (bool3) {
      this.baseTextSize = computeScaledSize(f, CalculatorUtils.toPixels(this.context, 20.0F), 1.15F);
    } else if (!LayoutUtils.isSmallScreen(this.context, arrayOfInt) && !bool2) {
      if (CalculatorUtils.isTabletDevice(paramContext) && i == 0 && !CalculatorUtils.isRotationMatched(paramContext)) {
        this.baseTextSize = computeScaledSize(f, this.context.getResources().getDimensionPixelSize(R.dimen.dimens_36dp), 1.15F);
      } else {
        this.baseTextSize = computeScaledSize(f, this.context.getResources().getDimensionPixelSize(R.dimen.TD18), 1.35F);
      } 
    } else {
      int k = this.context.getResources().getDimensionPixelSize(R.dimen.multi_currency_name_src_display);
      if (CalculatorUtils.isScreenHeightCompact(paramContext)) {
        this.baseTextSize = computeScaledSize(f, k, 1.0F);
      } else {
        this.baseTextSize = computeScaledSize(f, k, 1.35F);
      } 
    } 
  }
  
  // The font scale is capped at the given limit and can only enlarge: with 40 px, scale 1.3 and
  // cap 1.15 the result is 46, while scale 0.85 leaves 40.
  public final int computeScaledSize(float paramFloat1, int paramInt, float paramFloat2) {
    paramFloat1 = Math.min(paramFloat1, paramFloat2);
    if (paramFloat1 > 1.0F)
      paramInt = (int)(paramInt * paramFloat1); 
    return paramInt;
  }
  
  // Shrinks the paint's text size step by step until the text fits the view.
  public void autoFitText(Context paramContext) {
    if (paramContext == null)
      return; 
    // A zero content width leaves nothing to fit against, so the method returns early.
    int k = getWidth() - getPaddingStart() - getPaddingEnd();
    if (k == 0)
      return; 
    String str = getText().toString();
    int j = (int)COUIChangeTextUtil.getSuitableFontSize(this.baseTextSize, 1.0F, 2);
    this.paint.setTextSize(j);
    int m = (int)this.paint.measureText(str);
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    float f1 = (getMeasuredHeight() + (fontMetrics.bottom - fontMetrics.top)) / 2.0F - this.paint.descent();
    boolean bool = true;
    int i = 0;
    // The loop runs at most 10 passes of 4 px each and also stops when the size would reach zero.
    // In multi-line mode it also stops after the pass that takes the size to half of baseTextSize
    // or below. For example, with base and start both 60, multi-line mode stops after 8 passes at
    // 28.
    while ((m > k || f1 > getMeasuredHeight()) && bool && i < 10) {
      ++i;
      j -= 4;
      if (j <= 0)
        break; 
      this.paint.setTextSize(j);
      m = (int)this.paint.measureText(str);
      // The loop continues while this baseline lies below the view's bottom or the text is wider
      // than the content width.
      f1 = (getMeasuredHeight() - (this.paint.descent() - this.paint.ascent())) / 2.0F - this.paint.ascent();
      if (isMoreLine()) {
        if (j > this.baseTextSize / 2) {
          bool = true;
        } else {
          bool = false;
        } 
      } 
      LogUtils.debug("jsmith", " number= " + i);
    } 
    // Only multi-line mode pushes the fitted size into the view; in single-line mode the size
    // stays on the paint that onDraw uses.
    if (isMoreLine())
      setTextSize(1, DensityUtils.pxToDp(this.context, j)); 
  }
  
  public boolean isMoreLine() {
    return this.moreLine;
  }
  
  public int getBasePosition() {
    int i = this.basePosition, j = i;
    if (i == 0)
      j = 10; 
    return j;
  }
  
  @Override
  public void onDraw(Canvas paramCanvas) {
    String str = getText().toString();
    if (isMoreLine()) {
      super.onDraw(paramCanvas);
      return;
    } 
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    // This baseline centres the text's full top-to-bottom extent in the view, and the text is
    // drawn at scrollX so scrolling still shifts it.
    float f = (getMeasuredHeight() + (fontMetrics.bottom - fontMetrics.top)) / 2.0F - this.paint.descent();
    paramCanvas.drawText(str, getScrollX(), f, this.paint);
  }
  
  @Override
  public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    // Refits because the available width changes with the view's size.
    autoFitText(this.context);
  }
  
  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    super.onTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
    autoFitText(this.context);
    // Keeps the cursor at the end after every change.
    setSelection(paramCharSequence.length());
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    if (isMoreLine()) {
      int i = paramMotionEvent.getAction();
      if (i != 0) {
        if (i == 1) {
          float f1 = Math.abs(paramMotionEvent.getX() - this.touchDownX);
          float f2 = Math.abs(paramMotionEvent.getY() - this.touchDownY);
          // A release more than 100 px from the down point and after the tap timeout counts as a
          // drag; a 60 by 80 px move is exactly 100 px and does not count.
          if (MathUtils.sqrt((f1 * f1) + (f2 * f2)) > 100.0F && System.currentTimeMillis() - paramMotionEvent.getDownTime() > ViewConfiguration.getTapTimeout())
            this.movedBeyondSlop = true; 
        } 
      } else {
        this.touchDownX = paramMotionEvent.getX();
        this.touchDownY = paramMotionEvent.getY();
      } 
    } 
    return super.onTouchEvent(paramMotionEvent);
  }
  
  @Override
  public boolean performClick() {
    this.movedBeyondSlop = false;
    return super.performClick();
  }
  
  @Override
  public boolean performLongClick() {
    this.movedBeyondSlop = false;
    return super.performLongClick();
  }
  
  @Override
  public boolean requestFocus(int paramInt, Rect paramRect) {
    // One focus request is blocked per drag, because the flag is cleared here and also by any
    // click or long click, so plain taps still focus the field.
    if (this.movedBeyondSlop && isMoreLine()) {
      this.movedBeyondSlop = false;
      return false;
    } 
    return super.requestFocus(paramInt, paramRect);
  }
  
  public void setBasePosition(int paramInt) {
    this.basePosition = paramInt;
  }
  
  public void setMoreLine(boolean paramBoolean) {
    this.moreLine = paramBoolean;
  }
  
  @Override
  public void setText(CharSequence paramCharSequence, TextView.BufferType paramBufferType) {
    if (isMoreLine()) {
      // In multi-line mode the incoming text is reformatted for the current base before it is
      // stored.
      String str = BaseConvertUtils.formatResult(paramCharSequence.toString(), getBasePosition());
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(" content=");
      stringBuilder.append(str);
      stringBuilder.append("position =");
      stringBuilder.append(this.basePosition);
      LogUtils.debug("ColorAdjustSizeEditText", stringBuilder.toString());
      super.setText(str, paramBufferType);
    } else {
      super.setText(paramCharSequence, paramBufferType);
    } 
  }
  
  @Override
  public void setTextColor(int paramInt) {
    super.setTextColor(paramInt);
    // Keeps the paint used by the single-line onDraw in the new colour.
    this.paint.setColor(paramInt);
  }
  
  public void setTextWithTypeFace(CharSequence paramCharSequence) {
    super.setText(paramCharSequence);
  }
}
