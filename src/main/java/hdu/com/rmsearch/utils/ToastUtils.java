/*
 * Static helpers that create a short or long toast and move it to the screen center before showing
 * it.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts in the middle of the screen.
 */
public class ToastUtils {

    public static void showShortToastCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToastCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        // Gravity is applied before show(); zero x and y offsets keep it exactly centered.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
