/*
 * Non-focusable popup made of one padded TextView, with dark grey text on white, spanning the
 * screen width. The caller places it with a show call and dismisses it.
 */
package hdu.com.rmsearch.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 申请权限时在顶部显示的权限用途说明
 */
public class UserPermissionsPopupWindow extends PopupWindow {

    public UserPermissionsPopupWindow(Activity context, String text) {
        super(context);
        // 16 dp in pixels, e.g. 48 px at density 3, applied on all four sides.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView tvText = new TextView(context);
        tvText.setText(text);
        tvText.setTextSize(14);
        tvText.setTextColor(0xFF333333);
        // The opaque white belongs to the text view; the window's own background below is
        // transparent.
        tvText.setBackgroundColor(0xFFFFFFFF);
        tvText.setPadding(padding, padding, padding, padding);

        this.setContentView(tvText);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 不获取焦点，系统的权限弹窗照常操作
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
