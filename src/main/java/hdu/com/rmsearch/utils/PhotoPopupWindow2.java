/*
 * Popup offering camera, gallery, preview and cancel buttons, where the caller supplies the first
 * three actions as click listeners. The constructor saves the listeners, then Init inflates
 * pop_item2, binds them to their buttons, and makes the window full-width, content-high, focusable
 * and transparent. The window closes on cancel or on a release above the ll_pop panel.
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
 * 拍照、选择、预览图片的弹出窗口
 */
public class PhotoPopupWindow2 extends PopupWindow {

    private Context mContext;
    private View mView;

    private View.OnClickListener mSelectListener;
    private View.OnClickListener mCaptureListener;
    private View.OnClickListener mPreviewListener;

    public PhotoPopupWindow2(Activity context, View.OnClickListener selectListener, View.OnClickListener captureListener, View.OnClickListener previewListener) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListener;
        this.mCaptureListener = captureListener;
        this.mPreviewListener = previewListener;

        // The listener fields must be set before Init runs, because Init passes them straight to
        // the buttons.
        Init();
    }

    private void Init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.pop_item2, null);
        Button btnCamera = mView.findViewById(R.id.icon_btn_camera);
        Button btnSelect = mView.findViewById(R.id.icon_btn_select);
        Button btnCancel = mView.findViewById(R.id.icon_btn_cancel);
        Button btnPreview = mView.findViewById(R.id.btn_preview);


        btnSelect.setOnClickListener(mSelectListener);
        btnCamera.setOnClickListener(mCaptureListener);
        btnPreview.setOnClickListener(mPreviewListener);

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
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // An outside tap is detected by comparing the release point with ll_pop's top in
                // the root's coordinates. E.g. with the panel top at 600, a release at y 250
                // dismisses the popup and one at y 700 leaves it open.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch that reaches the root is reported as handled, so down and move
                // events are consumed as well.
                return true;
            }
        });

    }

}
