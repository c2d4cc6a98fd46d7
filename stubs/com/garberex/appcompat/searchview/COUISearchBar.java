// Stand-in for the UI kit's COUISearchBar: a search field with a cancel button, in a normal state
// (0) or an edit state (1) that focuses the field and shows the button.
package com.garberex.appcompat.searchview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;

import java.util.ArrayList;
import java.util.List;

public class COUISearchBar extends LinearLayout {

    /** Normal state: the field is not being edited and the cancel button is hidden. */
    private static final int STATE_NORMAL = 0;
    /** Edit state: the field has focus and the cancel button shows. */
    private static final int STATE_EDIT = 1;

    /** Told of every change between the two states. */
    public interface OnStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    private final EditText searchEditText;
    private final TextView functionalButton;
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private int searchState = STATE_NORMAL;

    public COUISearchBar(Context context) {
        this(context, null);
    }

    public COUISearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = Math.round(12 * density);
        searchEditText.setPadding(pad, Math.round(8 * density), pad, Math.round(8 * density));
        GradientDrawable field = new GradientDrawable();
        field.setCornerRadius(18 * density);
        field.setColor(0x0F000000);
        searchEditText.setBackground(field);
        // Tapping the field enters the edit state; focus the window gives it by itself does not.
        searchEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && searchState == STATE_NORMAL) {
                changeStateWithAnimation(STATE_EDIT);
            }
            return false;
        });
        addView(searchEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        functionalButton = new TextView(context);
        functionalButton.setText(android.R.string.cancel);
        functionalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        functionalButton.setTextColor(COUIContextUtil.getAttrColor(context,
                com.garberex.appcompat.R.attr.couiColorPrimary, 0xFF0066FF));
        functionalButton.setPadding(pad, pad, 0, pad);
        functionalButton.setClickable(true);
        functionalButton.setVisibility(GONE);
        addView(functionalButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    /** The cancel button shown in the edit state. */
    public View getFunctionalButton() {
        return functionalButton;
    }

    /** 0 normal, 1 edit. */
    public int getSearchState() {
        return searchState;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Moves to the state (0 normal, 1 edit): the edit state focuses the field, opens the keyboard
     * and fades the cancel button in; the normal state clears focus, closes the keyboard and hides
     * the button. Listeners hear of the change before the views move; the same state does nothing.
     */
    public void changeStateWithAnimation(int state) {
        if (state == searchState || (state != STATE_NORMAL && state != STATE_EDIT)) {
            return;
        }
        int old = searchState;
        searchState = state;
        for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(old, state);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (state == STATE_EDIT) {
            showInToolBar();
            functionalButton.setAlpha(0f);
            functionalButton.animate().alpha(1f).setDuration(150L).start();
            searchEditText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            functionalButton.animate().cancel();
            functionalButton.setVisibility(GONE);
            searchEditText.clearFocus();
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    /** Lays the bar out for the edit state in the toolbar row: field and cancel button shown. */
    public void showInToolBar() {
        setVisibility(VISIBLE);
        if (searchState == STATE_EDIT) {
            functionalButton.setVisibility(VISIBLE);
        }
    }
}
