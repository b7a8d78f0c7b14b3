/*
 * Bottom popup offering camera, album and cancel buttons. The constructor stores the caller's two
 * listeners and only then calls Init, which reads them, so that order must hold. Init inflates the
 * layout, binds the listeners, and sets full width, animation and focus. A touch listener on the
 * root closes the window when a finger lifts above the panel.
 */
package hdu.com.rmsearch.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import hdu.com.rmsearch.R;

/**
 * 拍照、从相册选择图片的弹出窗口
 */
public class PhotoPopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;

    private View.OnClickListener mSelectListener;
    private View.OnClickListener mCaptureListener;

    /**
     * Only the cancel button dismisses the window by itself; the album and camera buttons just run
     * the listeners given here.
     */
    public PhotoPopupWindow(Activity context, View.OnClickListener selectListener, View.OnClickListener captureListener) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListener;
        this.mCaptureListener = captureListener;

        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // 与PhotoPopupWindow2同一布局，不显示“查看大图”
        mView = mLayoutInflater.inflate(R.layout.pop_item2, null);
        Button btnCamera = mView.findViewById(R.id.icon_btn_camera);
        Button btnSelect = mView.findViewById(R.id.icon_btn_select);
        Button btnCancel = mView.findViewById(R.id.icon_btn_cancel);
        // GONE removes the preview button from layout, so it takes no space in the panel.
        mView.findViewById(R.id.btn_preview).setVisibility(View.GONE);

        btnSelect.setOnClickListener(mSelectListener);
        btnCamera.setOnClickListener(mCaptureListener);
        btnCancel.setOnClickListener(v -> dismiss());

        this.setContentView(mView);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events such as back, which with a background set
        // dismisses it.
        this.setFocusable(true);
        // Fully transparent, so only the layout's own panel is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 点击面板上方的空白处关闭窗口
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top of the ll_pop panel in mView's coordinates, the same frame as event.getY(),
                // so a smaller y means the finger lifted in the empty area above the panel.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                // Only the lift-off closes the window, so a press that starts above the panel but
                // ends on it does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN on, which is needed for the
                // ACTION_UP checked above to arrive.
                return true;
            }
        });

    }

}
