/*
 * Builds a small dialog entirely in code: a spinner above one line of text on a rounded,
 * translucent dark panel. The constructor assembles the views once. show, dismiss and the text
 * updates made by subclasses all go through runOnMain, so callers may use any thread while the
 * dialog is touched only on the main looper.
 */
package hdu.com.rmsearch.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "加载中..." dialog shown while a request runs. show() and dismiss() may be called from any
 * thread; the dialog is changed on the main thread.
 */
public class LoadingDialogUtil {

    private final Dialog dialog;
    protected final TextView textView;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialogUtil(Context context) {
        this(context, "加载中...");
    }

    /**
     * Protected so subclasses can pick the starting text and later rewrite textView.
     */
    protected LoadingDialogUtil(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels, e.g. 20 * 3.0 = 60 px at density 3; half of it spaces the text below
        // the spinner.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC, so the panel is mostly opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Neither back nor an outside touch closes it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Transparent window background so only the rounded panel shows, not the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        runOnMain(dialog::show);
    }

    public void dismiss() {
        runOnMain(dialog::dismiss);
    }

    protected void runOnMain(Runnable r) {
        // Runs inline when already on the main thread, so a call from the UI thread takes effect
        // before it returns; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
