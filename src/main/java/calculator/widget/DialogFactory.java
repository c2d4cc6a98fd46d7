package calculator.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.coloros.calculator.R;

/**
 * Dialogs of the calculator screen.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static final class DialogHelper {

        private DialogHelper() {
        }

        /**
         * Shows the clear-history confirmation and returns it. The clear button is the neutral
         * button (-3) and cancel the negative one (-2); both go to listener. anchor is the toolbar
         * item that opened it; the dialog is shown over the screen, not attached to it.
         */
        public static AlertDialog create(Activity activity, View anchor, DialogInterface.OnClickListener listener) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.history_clear_dialog_message)
                    .setNeutralButton(R.string.history_clear_dialog_button, listener)
                    .setNegativeButton(R.string.actionbar_cancel, listener)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
