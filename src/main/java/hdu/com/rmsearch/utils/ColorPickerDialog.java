/*
 * Dialog for picking a colour by hand from a ColorPickerView2, with an optional hex field, created
 * only through Builder. The picker's change listener keeps mColor, the preview swatch and, when
 * enabled, the hex text in step. A hex entry confirmed with Done or the confirm button is pushed
 * back into the picker. Confirm hands mColor, with a null Lab, to the listener and closes the
 * dialog.
 */
package hdu.com.rmsearch.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.view.ColorPickerView2;

import java.util.Locale;

/**
 * 调色板选色弹窗（手动选色，不连取色仪）
 */
public class ColorPickerDialog extends Dialog {

    private ColorPickerView2 mColorPicker;
    private View mNewColor, mHexLayout;
    private EditText mEtHex;
    private int mColor;
    private boolean mHexValueEnabled = false;
    private OnColorPickedListener mListener;

    private ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setContentView(R.layout.dialog_color_picker_simple);
        mColorPicker = findViewById(R.id.picker_view);
        mNewColor = findViewById(R.id.picker_new_color);
        mHexLayout = findViewById(R.id.picker_hex_layout);
        mEtHex = findViewById(R.id.picker_et_hex);

        // Registered before the initial setColor, so that if the picker reports that call, mColor
        // and the preview already show initialColor. mHexValueEnabled is still false here, so
        // build writes the hex text later.
        mColorPicker.setOnColorChangedListener(color -> {
            mColor = color;
            mNewColor.setBackgroundColor(color);
            if (mHexValueEnabled) {
                mEtHex.setText(UtilsColor.convertToRGB(color).toUpperCase(Locale.getDefault()));
            }
        });
        mColorPicker.setColor(initialColor, true);

        // 输入16进制颜色后点完成，调色板跟着变
        mEtHex.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyHex();
                return true;
            }
            return false;
        });
        findViewById(R.id.picker_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.picker_confirm).setOnClickListener(v -> {
            // A hex value that fails to parse shows a toast and keeps the dialog open. A valid one
            // is applied to the picker before the colour is sent.
            if (mHexValueEnabled && !applyHex()) {
                return;
            }
            if (mListener != null) {
                mListener.onColorPicked(mColor, null);
            }
            dismiss();
        });
    }

    /**
     * Returns false, after a toast, when convertToColorInt rejects the text with
     * IllegalArgumentException.
     */
    private boolean applyHex() {
        try {
            mColorPicker.setColor(UtilsColor.convertToColorInt(mEtHex.getText().toString()), true);
            return true;
        } catch (IllegalArgumentException e) {
            ToastUtils.showShortToastCenter(getContext(), "请输入正确的颜色值！");
            return false;
        }
    }

    /**
     * lab 是取色仪测得的Lab值；此弹窗只能手动选色，始终为 null，调用方由颜色自己算Lab
     */
    public interface OnColorPickedListener {
        void onColorPicked(int color, double[] lab);
    }

    public static class Builder {

        private Context context;
        private int initialColor;
        private boolean hexValueEnabled;
        private OnColorPickedListener listener;

        public Builder(Context context, int initialColor) {
            this.context = context;
            this.initialColor = initialColor;
        }

        public Builder setHexValueEnabled(boolean enable) {
            hexValueEnabled = enable;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            ColorPickerDialog dialog = new ColorPickerDialog(context, initialColor);
            // Set after construction, so only colour changes after this point write the hex field.
            // The line below fills that field once from mColor.
            dialog.mHexValueEnabled = hexValueEnabled;
            dialog.mHexLayout.setVisibility(hexValueEnabled ? View.VISIBLE : View.GONE);
            dialog.mEtHex.setText(UtilsColor.convertToRGB(dialog.mColor).toUpperCase(Locale.getDefault()));
            dialog.mListener = listener;
            return dialog;
        }
    }
}
