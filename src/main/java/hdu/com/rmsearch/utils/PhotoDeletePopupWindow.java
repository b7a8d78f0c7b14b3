/*
 * Popup with camera, gallery, delete and cancel buttons, where the caller supplies the first three
 * click actions. The constructor stores the listeners, then Init inflates del_pop_item, attaches
 * the listeners to the buttons and sizes the window to full width and content height. Tapping
 * cancel, or lifting a finger above the ll_pop panel, dismisses the window.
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
 * 拍照、选择、删除图片的弹出窗口
 */
public class PhotoDeletePopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;

    private View.OnClickListener mSelectListener;
    private View.OnClickListener mCaptureListener;
    private View.OnClickListener mDeleteListener;

    public PhotoDeletePopupWindow(Activity context, View.OnClickListener selectListener, View.OnClickListener captureListener, View.OnClickListener deleteListener) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListener;
        this.mCaptureListener = captureListener;
        this.mDeleteListener = deleteListener;

        // Init reads the listener fields, so it has to run after they are assigned; otherwise the
        // buttons would get null listeners.
        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.del_pop_item, null);
        Button btnCamera = mView.findViewById(R.id.icon_btn_camera);
        Button btnSelect = mView.findViewById(R.id.icon_btn_select);
        Button btnDelete = mView.findViewById(R.id.icon_btn_delete);
        Button btnCancel = mView.findViewById(R.id.icon_btn_cancel);

        btnSelect.setOnClickListener(mSelectListener);
        btnCamera.setOnClickListener(mCaptureListener);
        btnDelete.setOnClickListener(mDeleteListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });

        this.setContentView(mView);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // With alpha 0 the window background is fully transparent, so only the inflated layout is
        // visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches on the root arrive in the root's own coordinates, so ll_pop's top marks
                // where the panel starts. With the panel top at 600, a release at y 250 dismisses
                // the popup and one at 700 does not.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
