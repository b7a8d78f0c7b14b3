package com.kongzue.dialog.v3;

// Stand-in for the Kongzue DialogV3 library (not served by the registry): one waiting dialog at a
// time, a spinning ProgressBar with the message, shown over the activity until dismiss().

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitDialog {
    private static AlertDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(50, 50, 50, 50);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(40, 0, 0, 0);
        layout.addView(text);
        dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
    }

    // May be called from any thread: Dialog.dismiss posts to the dialog's own thread.
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
