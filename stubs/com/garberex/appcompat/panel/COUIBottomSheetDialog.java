// Stand-in for the UI kit's COUIBottomSheetDialog: Material's bottom sheet dialog with a maximum
// height and a dismiss that can skip the slide-out.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The tallest the sheet may be: the screen height less the status bar and a small gap above
     * the sheet.
     */
    public int getDialogMaxHeight() {
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int statusBar = 0;
        Window window = getWindow();
        View decor = window != null ? window.getDecorView() : null;
        WindowInsets insets = decor != null ? decor.getRootWindowInsets() : null;
        if (insets != null) {
            statusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? insets.getInsets(WindowInsets.Type.statusBars()).top
                    : insets.getStableInsetTop();
        } else {
            int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                statusBar = getContext().getResources().getDimensionPixelSize(id);
            }
        }
        int gap = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        return Math.max(0, screenHeight - statusBar - gap);
    }

    /** Dismisses; with animate the sheet slides out first, otherwise it goes at once. */
    public void dismiss(boolean animate) {
        BottomSheetBehavior<?> behavior = getBehavior();
        if (animate && isShowing() && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // Reaching the hidden state cancels the dialog.
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.dismiss();
        }
    }
}
