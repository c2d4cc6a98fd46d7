/*
 * Switch preference that holds a content description and applies it to the row view each time the
 * row is bound. Set the description before binding; until then the row gets null.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUISwitchPreference;

public class SettingTalkbackPreference extends COUISwitchPreference {
    public CharSequence mContentDescription;

    public SettingTalkbackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTalkbackPreference(Context context) {
        super(context);
    }

    public void setContentDescription(CharSequence description) {
        mContentDescription = description;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setContentDescription(mContentDescription);
    }
}
