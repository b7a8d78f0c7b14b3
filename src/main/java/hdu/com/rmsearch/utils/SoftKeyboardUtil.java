package hdu.com.rmsearch.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class SoftKeyboardUtil {

    /** Hides the keyboard of the view that has the focus in the activity. */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hintKeyBoards(view);
        }
    }

    public static void hideSoftKeyboard(EditText editText, Activity activity) {
        imm(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Focuses editText and opens the keyboard for it, once it is on screen. */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(() -> imm(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }

    /** True when v is an EditText and the touch ev falls outside it. */
    public static boolean isShouldHideKeyBord(View v, MotionEvent ev) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float x = ev.getX();
        float y = ev.getY();
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }

    public static void hintKeyBoards(View v) {
        imm(v.getContext()).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
