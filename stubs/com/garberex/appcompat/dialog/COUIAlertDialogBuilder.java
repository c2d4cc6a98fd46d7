// Stand-in for the UI kit's COUIAlertDialogBuilder: AppCompat's AlertDialog.Builder; a dialog
// theme that sets couiAlertDialogShowProgress gets a horizontal progress bar (id progress).
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.coloros.calculator.R;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    /** themeResId is the dialog's theme, e.g. COUIAlertDialog.Center. */
    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog create() {
        TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.couiAlertDialogShowProgress});
        boolean showProgress = array.getBoolean(0, false);
        array.recycle();
        if (showProgress) {
            Context context = getContext();
            int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
            FrameLayout frame = new FrameLayout(context);
            frame.setPadding(pad, pad / 2, pad, pad / 2);
            COUIHorizontalProgressBar progressBar = new COUIHorizontalProgressBar(context);
            progressBar.setId(R.id.progress);
            progressBar.setMax(100);
            frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setView(frame);
        }
        return super.create();
    }
}
