// Stand-in for the UI kit's COUISecurityAlertDialogBuilder: an alert dialog with a check box
// (id coui_security_alert_dialog_checkbox) under its message.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.coloros.calculator.R;
import com.garberex.appcompat.checkbox.COUICheckBox;

public class COUISecurityAlertDialogBuilder extends COUIAlertDialogBuilder {

    private boolean hasCheckBox;
    private boolean checked;
    private CharSequence checkBoxString;
    private boolean showStatementText = true;

    public COUISecurityAlertDialogBuilder(Context context) {
        super(context);
    }

    /** Whether the dialog shows the check box. */
    public COUISecurityAlertDialogBuilder setHasCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
        return this;
    }

    /** The check box's starting state. */
    public COUISecurityAlertDialogBuilder setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** The check box's label. */
    public COUISecurityAlertDialogBuilder setCheckBoxString(CharSequence text) {
        checkBoxString = text;
        return this;
    }

    /**
     * Whether a statement line is shown under the check box. Statement text is never given to
     * this builder, so there is no line to show either way; the setting is only kept.
     */
    public COUISecurityAlertDialogBuilder setShowStatementText(boolean show) {
        showStatementText = show;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (hasCheckBox) {
            Context context = getContext();
            int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(pad, pad / 3, pad, 0);
            COUICheckBox checkBox = new COUICheckBox(context);
            checkBox.setId(R.id.coui_security_alert_dialog_checkbox);
            checkBox.setText(checkBoxString);
            checkBox.setChecked(checked);
            content.addView(checkBox, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setView(content);
        }
        return super.create();
    }
}
