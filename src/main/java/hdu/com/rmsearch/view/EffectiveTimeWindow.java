/*
 * Offers five fixed validity periods as a vertical list of tappable labels shown below an anchor
 * view. A tap passes the chosen day count as text to the listener and closes the popup.
 */
package hdu.com.rmsearch.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdu.com.rmsearch.R;

/**
 * 求购有效期选择：点一项把天数（如 "30"）交给监听并关闭
 */
public class EffectiveTimeWindow extends PopupWindow {
    /**
     * Kept as text, so the listener gets these exact strings; "天" is appended only to the label.
     */
    private static final String[] DAYS = {"7", "15", "30", "60", "90"};
    private PopupItemClickListener listener;

    public EffectiveTimeWindow(Activity context, PopupItemClickListener listener) {
        this.listener = listener;
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        for (String day : DAYS) {
            TextView tv = new TextView(context);
            tv.setText(day + "天");
            tv.setTextSize(15);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(60, 25, 60, 25);
            // The lambda captures this iteration's day, so each label reports its own value.
            tv.setOnClickListener(v -> checkContent(day));
            view.addView(tv);
        }
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(50));
        this.setAnimationStyle(R.style.AnimationPreview);
    }

    /**
     * 未显示时在锚点下方弹出，已显示时关闭
     */
    public void showPopupWindow(View parent) {
        // Calling it while the popup is open closes it, so one anchor can toggle it. The list
        // opens 3 px below the anchor.
        if (!this.isShowing()) {
            this.showAsDropDown(parent, 0, 3);
        } else {
            this.dismiss();
        }
    }

    private void checkContent(String day) {
        // The listener runs before dismiss and is called without a null check, so it must be set.
        listener.onItemClick(day);
        dismiss();
    }

    public interface PopupItemClickListener {
        void onItemClick(String text);
    }
}
