/*
 * Bottom-sheet dialog whose window resizes around the soft keyboard and asks for the keyboard to
 * be shown, and whose sheet is set fully expanded on each start.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 底部输入框弹窗：窗口随软键盘上移，弹出时完全展开，输入框不被键盘挡住
 */
public class KeyBoardBottomSheetDialog extends BottomSheetDialog {

    public KeyBoardBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart() on every start, so the sheet shows in its expanded state
        // instead of a partial one.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
