// Stand-in for the UI kit's COUIInputView: a titled input field, a title line above a
// COUIEditText.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIInputView extends LinearLayout {

    private final TextView titleView;
    private final COUIEditText editText;

    public COUIInputView(Context context) {
        this(context, null);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.hint, android.R.attr.title}, defStyleAttr, 0);
        CharSequence hint = array.getText(0);
        CharSequence title = array.getText(1);
        array.recycle();

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = instanceCOUIEditText(context, attrs);
        if (hint != null && editText.getHint() == null) {
            editText.setHint(hint);
        }
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the field this view holds; called once from the constructor. The XML attributes of
     * the input view are passed for subclasses but not applied to the default field, so it does not
     * take over the input view's id or layout.
     */
    protected COUIEditText instanceCOUIEditText(Context context, AttributeSet attrs) {
        return new COUIEditText(context);
    }

    public COUIEditText getEditText() {
        return editText;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** An empty title hides the title line. */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }
}
