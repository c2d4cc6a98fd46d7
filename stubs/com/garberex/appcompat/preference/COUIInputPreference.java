// Stand-in for the UI kit's COUIInputPreference: a preference row that holds a titled input field
// (COUIInputView) in place of its title and summary.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.edittext.COUIInputView;

public class COUIInputPreference extends COUIPreference {

    private COUIInputView inputView;
    private int ownLayoutResource;

    public COUIInputPreference(Context context) {
        super(context);
        createInputView(context, null);
    }

    public COUIInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        createInputView(context, attrs);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createInputView(context, attrs);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createInputView(context, attrs);
    }

    private void createInputView(Context context, AttributeSet attrs) {
        inputView = new COUIInputView(context);
        inputView.setTitle(getTitle());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence hint = array.getText(0);
        array.recycle();
        if (hint != null) {
            inputView.getEditText().setHint(hint);
        }
        ownLayoutResource = getLayoutResource();
    }

    /** The input field the row holds; the same view across binds, so typed text stays. */
    public COUIInputView getInputView() {
        return inputView;
    }

    public COUIEditText getEditText() {
        return inputView.getEditText();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (inputView != null) {
            inputView.setTitle(title);
        }
    }

    /**
     * With the row layout this preference started with, the input view replaces the row's own
     * views. A subclass that sets another layout lays its row out itself.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (getLayoutResource() != ownLayoutResource || !(holder.itemView instanceof ViewGroup)) {
            return;
        }
        ViewGroup row = (ViewGroup) holder.itemView;
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            View child = row.getChildAt(i);
            if (child instanceof COUIInputView && child != inputView) {
                row.removeViewAt(i);
            } else if (child != inputView) {
                child.setVisibility(View.GONE);
            }
        }
        if (inputView.getParent() != row) {
            ViewParent parent = inputView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(inputView);
            }
            row.addView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
