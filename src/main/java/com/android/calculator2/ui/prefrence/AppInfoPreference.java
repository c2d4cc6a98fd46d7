/*
 * Shows the calculator's icon, title and version in a settings row. The constructor reads a title,
 * an icon and a summary from styled attributes. onBindViewHolder then looks up three views in the
 * bound row and calls the update methods, each of which fills its view only if that view was
 * found. The lookups are redone on every bind, so the view fields track the row currently bound.
 */
package com.android.calculator2.ui.prefrence;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.calculator.R;
import com.garberex.appcompat.preference.COUIPreference;

import app.calculator.util.CalculatorUtils;

import ui.res.Styleable;

public final class AppInfoPreference extends COUIPreference {
  public Drawable icon;
  
  public ImageView iconView;
  
  public String summaryText;
  
  public TextView titleView;
  
  public String titleText;
  
  public TextView versionView;
  
  public AppInfoPreference(Context paramContext) {
    this(paramContext, null);
  }
  
  public AppInfoPreference(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public AppInfoPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    this(paramContext, paramAttributeSet, paramInt, 0);
  }
  
  public AppInfoPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    TypedArray typedArray;
    // With a null context no attributes are read, and the title, icon and summary all stay null.
    if (paramContext != null) {
      typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, Styleable.AppInfoPreference, 0, 0);
    } else {
      typedArray = null;
    } 
    // Index 1 goes to the title, 0 to the icon and 2 to the summary, and the array is recycled
    // only after all three have been read.
    this.titleText = typedArray != null ? typedArray.getString(1) : null;
    this.icon = typedArray != null ? typedArray.getDrawable(0) : null;
    this.summaryText = typedArray != null ? typedArray.getString(2) : null;
    if (typedArray != null)
      typedArray.recycle(); 
  }
  
  public final void updateIcon() {
    ImageView imageView = this.iconView;
    // The bitmap is fetched again from CalculatorUtils on each call.
    if (imageView != null)
      imageView.setImageBitmap(CalculatorUtils.getAppIconBitmap(getContext())); 
  }
  
  public final void updateTitle() {
    TextView textView = this.titleView;
    if (textView != null)
      textView.setText(this.titleText); 
  }
  
  public final void updateVersion() {
    TextView textView = this.versionView;
    if (textView != null) {
      String str1 = getContext().getString(R.string.calculator_version);
      String str2 = CalculatorUtils.getVersionName(getContext());
      // Produces text of the form label, colon, space, version name.
      textView.setText(str1 + ": " + str2);
    } 
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    View iconCandidate = holder != null ? holder.findViewById(R.id.calculator_icon) : null;
    // A missing view, or one of the wrong type, leaves the field null, and the matching update
    // method then does nothing.
    this.iconView = iconCandidate instanceof ImageView ? (ImageView) iconCandidate : null;
    View titleCandidate = holder != null ? holder.findViewById(R.id.calculator_text) : null;
    this.titleView = titleCandidate instanceof TextView ? (TextView) titleCandidate : null;
    View versionCandidate = holder != null ? holder.findViewById(R.id.app_version) : null;
    this.versionView = versionCandidate instanceof TextView ? (TextView) versionCandidate : null;
    // These calls must come after the lookups above, since each update writes only to a view found
    // there.
    updateTitle();
    updateVersion();
    updateIcon();
  }
}
