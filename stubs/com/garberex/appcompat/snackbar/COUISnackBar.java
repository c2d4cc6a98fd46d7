// Stand-in for the UI kit's COUISnackBar: a message bar with one action, shown on Material's
// Snackbar.
package com.garberex.appcompat.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class COUISnackBar {

    private final Snackbar snackbar;

    private COUISnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * A bar with the text for durationMs milliseconds, placed in the nearest suitable parent of
     * view (its window's content or decor frame).
     */
    public static COUISnackBar make(View view, CharSequence text, int durationMs) {
        return new COUISnackBar(Snackbar.make(view, text, durationMs));
    }

    /** The action button's text and click handler; a click also dismisses the bar. */
    public void setOnAction(CharSequence actionText, View.OnClickListener listener) {
        snackbar.setAction(actionText, listener);
    }

    public void show() {
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }
}
