// Stand-in for the UI kit's COUIMenuPreference: a preference that offers a list of entries in a
// popup menu anchored at its row, like AndroidX's ListPreference.
package com.garberex.appcompat.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;

public class COUIMenuPreference extends COUIPreference {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private View anchor;

    public COUIMenuPreference(Context context) {
        super(context);
        readEntries(context, null, 0, 0);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readEntries(context, attrs, 0, 0);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readEntries(context, attrs, defStyleAttr, 0);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readEntries(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("RestrictedApi")
    private void readEntries(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                androidx.preference.R.styleable.ListPreference, defStyleAttr, defStyleRes);
        entries = TypedArrayUtils.getTextArray(array,
                androidx.preference.R.styleable.ListPreference_entries,
                androidx.preference.R.styleable.ListPreference_android_entries);
        entryValues = TypedArrayUtils.getTextArray(array,
                androidx.preference.R.styleable.ListPreference_entryValues,
                androidx.preference.R.styleable.ListPreference_android_entryValues);
        array.recycle();
    }

    /** The index of the current value in the entry values, or -1. */
    public int getValueIndex() {
        CharSequence[] values = values();
        if (value == null || values == null) {
            return -1;
        }
        for (int i = values.length - 1; i >= 0; i--) {
            if (TextUtils.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the entry at the index; an index outside the entries is ignored. */
    public void setValueIndex(int index) {
        CharSequence[] values = values();
        if (values != null && index >= 0 && index < values.length) {
            setValue(values[index].toString());
        }
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
        notifyChanged();
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public String getValue() {
        return value;
    }

    /** The entry shown for the current value, or null. */
    public CharSequence getEntry() {
        int index = getValueIndex();
        return entries != null && index >= 0 && index < entries.length ? entries[index] : null;
    }

    /** The index of the given value in the entry values, or -1. */
    public int findIndexOfValue(String newValue) {
        CharSequence[] values = values();
        if (newValue == null || values == null) {
            return -1;
        }
        for (int i = values.length - 1; i >= 0; i--) {
            if (TextUtils.equals(values[i], newValue)) {
                return i;
            }
        }
        return -1;
    }

    public void setValue(String newValue) {
        if (!TextUtils.equals(value, newValue)) {
            value = newValue;
            persistString(newValue);
            notifyChanged();
        }
    }

    /** Entry values, or the entries themselves when no values are given. */
    private CharSequence[] values() {
        return entryValues != null ? entryValues : entries;
    }

    @Override
    CharSequence getDisplayedAssignment() {
        CharSequence assignment = super.getDisplayedAssignment();
        if (!TextUtils.isEmpty(assignment)) {
            return assignment;
        }
        int index = getValueIndex();
        return entries != null && index >= 0 && index < entries.length ? entries[index] : null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        anchor = holder.itemView;
    }

    /** Opens the entries in a popup at the row; a picked entry goes through the change listener. */
    @Override
    protected void onClick() {
        if (entries == null || entries.length == 0 || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, entries));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        int width = Math.max(anchor.getWidth() / 2,
                Math.round(200 * getContext().getResources().getDisplayMetrics().density));
        popup.setContentWidth(width);
        popup.setDropDownGravity(android.view.Gravity.END);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            CharSequence[] values = values();
            if (values == null || position >= values.length) {
                return;
            }
            String picked = values[position].toString();
            if (callChangeListener(picked)) {
                setValue(picked);
            }
        });
        popup.show();
        int index = getValueIndex();
        if (index >= 0 && popup.getListView() != null) {
            popup.getListView().setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
            popup.getListView().setItemChecked(index, true);
        }
    }
}
