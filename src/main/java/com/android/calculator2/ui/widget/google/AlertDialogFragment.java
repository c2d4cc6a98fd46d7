/*
 * Builds the AlertDialog again from the argument bundle each time the dialog is created, so the
 * content survives recreation for as long as the arguments do. Both buttons route their clicks
 * through onClick to whichever DialogListener it finds. The caller fills the arguments under the
 * four keys before showing the dialog. A missing title or message reaches the builder as null, and
 * a missing label leaves that button out.
 */
package com.android.calculator2.ui.widget.google;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A message dialog whose button clicks go to the DialogListener that hosts it: the parent
 * fragment if it is one, otherwise the activity. Title, message and button labels come from the
 * arguments under the keys below.
 */
public class AlertDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_BUTTON = "positive_button";
    private static final String KEY_NEGATIVE_BUTTON = "negative_button";

    public interface DialogListener {
        void onDialogClick(AlertDialogFragment fragment, int which);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is read, so every lookup below returns null and the
        // dialog has no title, message or buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getCharSequence(KEY_TITLE))
                .setMessage(args.getCharSequence(KEY_MESSAGE));
        CharSequence positive = args.getCharSequence(KEY_POSITIVE_BUTTON);
        if (positive != null) {
            builder.setPositiveButton(positive, this);
        }
        CharSequence negative = args.getCharSequence(KEY_NEGATIVE_BUTTON);
        if (negative != null) {
            builder.setNegativeButton(negative, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent fragment is asked first, so a dialog shown from a fragment reports there even
        // when the activity also listens. If neither implements DialogListener, the click is
        // dropped. which is the builder's button constant, for example
        // DialogInterface.BUTTON_POSITIVE.
        Fragment parent = getParentFragment();
        if (parent instanceof DialogListener) {
            ((DialogListener) parent).onDialogClick(this, which);
        } else if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onDialogClick(this, which);
        }
    }
}
