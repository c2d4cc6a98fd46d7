package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.calculator.util.DensityUtils;
import app.calculator.util.PrefsCache;

public class COUIButtonPort extends COUIButton {
  public COUIButtonPort(Context paramContext) {
    this(paramContext, (AttributeSet)null);
  }
  
  public COUIButtonPort(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, com.coloros.calculator.R.attr.buttonStyle);
  }
  
  public COUIButtonPort(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    // Screen type 1 shrinks the text by a 5dp dimension. Type 5 scales it by the key width over
    // 56dp, only when the window is narrower than 360 dp. Types 6 to 8 scale it by the grid height
    // factor. Other types keep the default size.
    paramInt = PrefsCache.getZoomType(paramContext);
    if (paramInt != 1) {
      if (paramInt != 5) {
        if (paramInt == 6 || paramInt == 7 || paramInt == 8) {
          float f = CalculatorPortGrid.heightScale;
          // Capped at 1 so the grid factor can only shrink the text, never enlarge it.
          if (f > 1.0F)
            f = 1.0F; 
          applyTextSize(1, defaultTextSize * f, true);
        } 
      } else {
        paramInt = PrefsCache.getWindowSize(getContext())[0];
        if (DensityUtils.pxToDp(paramContext, paramInt) < 360) {
          paramInt = PrefsCache.getButtonWidth(getContext());
          int i = getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.dimens_56dp);
          // Guards the division below against a zero dimension.
          if (i != 0) {
            float f = paramInt * 1.0F / i;
            // Applied only for a ratio strictly between 0 and 1, so this path never enlarges the
            // text.
            if (f > 0.0F && f < 1.0F)
              applyTextSize(1, defaultTextSize * f, true); 
          } 
        } 
      } 
    } else {
      float f = defaultTextSize;
      paramInt = getResources().getDimensionPixelSize(com.coloros.calculator.R.dimen.dimens_5dp);
      applyTextSize(1, f - paramInt, true);
    } 
  }
}
