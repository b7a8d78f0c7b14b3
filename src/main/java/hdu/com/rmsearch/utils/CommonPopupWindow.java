/*
 * PopupWindow configured through its Builder with a content view, size, animation and
 * outside-touch behaviour; it is always focusable and has a transparent background. showBottom
 * anchors it to the bottom of a parent view and dims the host Activity's window while it is open.
 * Full opacity is restored when the popup closes.
 */
package hdu.com.rmsearch.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：由Builder设置内容视图、宽高、动画和点外部关闭
 */
public class CommonPopupWindow extends PopupWindow {

    private Context mContext;

    private CommonPopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 在底部显示，alpha 为背后窗口的透明度（0.5f 变暗），关闭时恢复
     */
    public void showBottom(View parent, float alpha) {
        setBackGroundLevel(alpha);
        // This replaces any dismiss listener set earlier, so opacity is restored on every close
        // path. Setting another listener after this call would lose the restore.
        setOnDismissListener(() -> setBackGroundLevel(1.0f));
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void setBackGroundLevel(float alpha) {
        // Dimming applies only when the popup was built with an Activity context. With any other
        // Context, showBottom shows the popup undimmed.
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(params);
        }
    }

    public static class Builder {
        private Context context;
        private View view;
        /**
         * Width, height and animation style stay 0 when their setters are not called.
         */
        private int width, height, animationStyle;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow(context);
            popupWindow.setContentView(view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            popupWindow.setAnimationStyle(animationStyle);
            // Being focusable lets the popup take key events, so the back key closes it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(outsideTouchable);
            // 有背景时点外部才会关闭
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            return popupWindow;
        }
    }
}
