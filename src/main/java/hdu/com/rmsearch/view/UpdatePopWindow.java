/*
 * Popup for editing one line of text. It fills an input with the current text and places Cancel
 * and OK buttons of equal width below it. OK hands the trimmed input to the listener and then
 * closes the popup; Cancel just closes it.
 */
package hdu.com.rmsearch.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdu.com.rmsearch.R;

/**
 * 修改一项文字（如五金的工艺）：输入框里是当前内容，点确定把新内容交给监听
 */
public class UpdatePopWindow extends PopupWindow {

    public UpdatePopWindow(Activity context, String text, OnSureListener listener) {
        super(context);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(40, 30, 40, 30);
        EditText et = new EditText(context);
        et.setText(text);
        et.setHint("请输入");
        // Puts the cursor after the existing text so typing appends to it.
        et.setSelection(et.getText().length());
        view.addView(et, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = button(context, "取消");
        TextView sure = button(context, "确定");
        // Zero width with weight 1 for both buttons splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.addView(buttons);
        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> {
            // The listener is called before dismiss, with leading and trailing spaces removed; an
            // input of only spaces arrives as "".
            listener.onSure(et.getText().toString().trim());
            dismiss();
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the EditText get input focus while the popup shows; outside touches close
        // the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent drawable, so only the white content layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0x0));
        setAnimationStyle(R.style.popwindow_anim_style);
    }

    /**
     * Shared style for both buttons; sizes and padding are raw values, not converted from dp.
     */
    private static TextView button(Activity context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#4DB6AC"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 30, 0, 10);
        return tv;
    }

    public interface OnSureListener {
        void onSure(String text);
    }
}
