/*
 * Sizes a calculator button's text from the screen's aspect-ratio type instead of the inherited
 * default. The constructor replaces defaultTextSize with the dimension CalculatorUtils picks for
 * that type, then applies that size reduced by zoomInset, which is 5 converted to pixels.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.PrefsCache;

public class COUIButtonZoom extends COUIButton {
  public static final Float zoomInset = Float.valueOf(5.0F);
  
  public COUIButtonZoom(Context paramContext) {
    this(paramContext, null);
  }
  
  public COUIButtonZoom(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, com.coloros.calculator.R.attr.buttonStyle);
  }
  
  public COUIButtonZoom(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    int i = PrefsCache.getAspectRatioType(getContext());
    paramInt = CalculatorUtils.toPixels(paramContext, zoomInset);
    this.defaultTextSize = CalculatorUtils.getSizedDimen(paramContext, i);
    applyTextSize(1, this.defaultTextSize - paramInt, true);
  }
}
