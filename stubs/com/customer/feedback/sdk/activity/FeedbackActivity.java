// Stand-in for the vendor feedback SDK's feedback screen: a plain screen with a text box and a
// send button. While the user has not allowed network use it first asks, and tells the app's
// network status listener the answer. Sending keeps the text on this device (nothing is
// uploaded) and closes the screen.
package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.customer.feedback.sdk.FeedbackHelper;

public class FeedbackActivity extends Activity {

    private static final String PREFS = "feedback_sdk";

    private AlertDialog networkDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackHelper helper = FeedbackHelper.peekInstance();
        if (helper != null) {
            setRequestedOrientation(helper.getCommonOrientationType());
        }
        setContentView(buildContent());
        if (!FeedbackHelper.isNetworkUserAgree()) {
            askNetwork();
        }
    }

    private ViewGroup buildContent() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setTextSize(20);
        layout.addView(title);

        final EditText input = new EditText(this);
        input.setMinLines(4);
        layout.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                        .putString("last_feedback", text)
                        .putString("last_feedback_id", FeedbackHelper.getId())
                        .apply();
            }
            finish();
        });
        layout.addView(send);
        int color = FeedbackHelper.getThemeColor();
        if (color != 0) {
            send.setTextColor(color);
        }
        return layout;
    }

    private void askNetwork() {
        networkDialog = new AlertDialog.Builder(this)
                .setMessage("Allow help and feedback to use the network?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answerNetwork(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> answerNetwork(false))
                .setCancelable(false)
                .create();
        networkDialog.show();
    }

    private void answerNetwork(boolean agreed) {
        FeedbackHelper.setNetworkUserAgree(agreed);
        FeedbackHelper helper = FeedbackHelper.peekInstance();
        FeedbackHelper.NetworkStatusListener listener = helper != null ? helper.getNetworkStatusListener() : null;
        if (listener != null) {
            listener.returnNetworkStatus(agreed);
        }
    }

    @Override
    public void onDestroy() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        super.onDestroy();
    }
}
