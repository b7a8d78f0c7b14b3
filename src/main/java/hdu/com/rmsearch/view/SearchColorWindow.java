/*
 * Pop-up that lets the user pick one of two search fields and reports the pick to a listener. The
 * constructor inflates the layout and wires both text views before making it the content. Tapping
 * either view stores its fixed label in text, passes it to the listener and closes the window.
 */
package hdu.com.rmsearch.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorLibraryActivity;

public class SearchColorWindow extends PopupWindow {

    private ColorLibraryActivity mContext;
    private TextView tv_name;
    private TextView tv_number;
    private SendListener confirmListener;
    /**
     * Holds the label of the last tapped view; it is set just before each callback, so a tap never
     * reports the empty start value.
     */
    private String text = "";

    public SearchColorWindow(final ColorLibraryActivity context, final SendListener confirmListener) {
        mContext = context;
        this.confirmListener = confirmListener;
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_search_color, null);

        initView(view);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(50);
        setBackgroundDrawable(dw);

    }

    public void initView(View view) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_number = view.findViewById(R.id.tv_number);

        tv_name.setOnClickListener(v -> {
            text = "名称";
            checkContent();
        });

        tv_number.setOnClickListener(v -> {
            text = "编号";
            checkContent();
        });
    }


    /**
     * 显示popupWindow
     */
    public void showPopupWindow(final View parent) {
        // Toggle: a call while open closes the window, otherwise it opens 3 pixels below the
        // anchor's bottom edge.
        if (!this.isShowing()) {
            showAsDropDown(parent, 0, 3);
        } else {
            this.dismiss();
        }
    }

    // 核对内容
    private void checkContent() {
        // 通知activity处理结果
        confirmListener.sendComment(text);
        // The listener runs before dismissal, so it gets the choice while the window is still
        // open.
        this.dismiss();
    }

    /**
     * Callback that receives the chosen field label.
     */
    public interface SendListener {
        void sendComment(String content);
    }
}
