// Stand-in for the UI kit's COUIPreference: an AndroidX preference that can show an "assignment"
// (a current-value text) at the end of its row.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIPreference extends Preference {

    private static final String ASSIGNMENT_TAG = "coui_preference_assignment";

    private CharSequence assignment;

    public COUIPreference(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.COUIPreference,
                defStyleAttr, defStyleRes);
        assignment = array.getText(R.styleable.COUIPreference_couiAssignment);
        array.recycle();
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /** The text shown at the end of the row; empty hides it. */
    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            notifyChanged();
        }
    }

    /** The text the row shows at its end; subclasses may show a fallback when none is set. */
    CharSequence getDisplayedAssignment() {
        return assignment;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView assignmentView = widgetFrame.findViewWithTag(ASSIGNMENT_TAG);
        CharSequence text = getDisplayedAssignment();
        if (TextUtils.isEmpty(text)) {
            if (assignmentView != null) {
                widgetFrame.removeView(assignmentView);
            }
        } else {
            if (assignmentView == null) {
                assignmentView = new TextView(getContext());
                assignmentView.setTag(ASSIGNMENT_TAG);
                assignmentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assignmentView.setTextColor(COUIContextUtil.getAttrColor(getContext(),
                        android.R.attr.textColorSecondary, 0x8C000000));
                widgetFrame.addView(assignmentView, 0);
            }
            assignmentView.setText(text);
        }
        widgetFrame.setVisibility(widgetFrame.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
