/*
 * A color-picker dialog that keeps a picker view, a hex text field and two preview panels in step,
 * and can take readings from a Bluetooth color meter. Colors enter from the picker, from the hex
 * field (when the user presses Done or preview), or from "color" broadcasts, and each ends in the
 * picker's setColor. The receiver is registered on window attach and unregistered on detach, and
 * "connect" broadcasts switch the connect and adjust icons. On confirm the dialog hands the new
 * panel's color and the last Lab reading to the listener, then dismisses.
 */
package hdu.com.rmsearch.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.BlueActivity;
import hdu.com.rmsearch.ble.BluetoothManager;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;

import java.io.Serializable;
import java.util.Locale;

/**
 * @description: 取色尺弹窗
 */
public class ColorPickerDialog2 extends Dialog implements ColorPickerView2.OnColorChangedListener, View.OnClickListener,
        TextView.OnEditorActionListener {

    private ColorPickerView2 mColorPicker;
    private OnColorPickedListener mListener;
    private View mNewColor, mOldColor;
    private TextView mEtHex, tv_see,bluetooth_state;
    private View mHexLayout;
    /**
     * Captured in init before any validation can turn the text red, so every successful parse can
     * restore the field's original colors.
     */
    private ColorStateList mHexDefaultTextColor;
    private Context context;
    /**
     * Created once in the constructor and reused for each attach, so a dialog shown, hidden and
     * shown again registers the same receiver object again.
     */
    private ColorReceiver mPlaybackStatus;
    /**
     * While false, picker changes only repaint the new-color panel and leave whatever text is in
     * the hex field untouched.
     */
    private boolean mHexValueEnabled = false;
    /**
     * Lab values from the last "color" broadcast, passed on at confirm. Touching the picker resets
     * it to null, so a hand-picked color is reported without Lab data.
     */
    private double[] lab;
    private ImageView connect , btn_adjust;

    /**
     * Only the Builder can create the dialog. The receiver is registered while the dialog's window
     * is attached, so readings and connection changes arrive while it is shown.
     */
    private ColorPickerDialog2(Context context, int initialColor) {
        super(context);
        this.context = context;
        init(initialColor);
        mPlaybackStatus = new ColorReceiver();
    }

    /**
     * Only the "color" and "connect" actions are accepted. Both are handled by ColorReceiver.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("color");
        intentFilter.addAction("connect");
        // From API 33 a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts sent from within this app. Older versions lack that flag and use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mPlaybackStatus, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mPlaybackStatus, intentFilter);
        }
    }


    /**
     * Inflates the layout, wires every button, shows the current Bluetooth state and seeds both
     * color panels. It runs from the constructor, so all view fields are set before the Builder
     * calls setHexValueEnabled.
     */
    private void init(int color) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_color_picker2, null);
        setContentView(dialogLayout);

        mColorPicker = dialogLayout.findViewById(R.id.color_picker_view);
        mOldColor = dialogLayout.findViewById(R.id.old_color_panel);
        mNewColor = dialogLayout.findViewById(R.id.new_color_panel);
        connect = dialogLayout.findViewById(R.id.connect);
        btn_adjust = dialogLayout.findViewById(R.id.adjust);

        mHexLayout = dialogLayout.findViewById(R.id.hex_layout);
        bluetooth_state = dialogLayout.findViewById(R.id.bluetooth_state);
        ImageView copy = dialogLayout.findViewById(R.id.copy);

        mEtHex = dialogLayout.findViewById(R.id.et_hex);
        mEtHex.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mHexDefaultTextColor = mEtHex.getTextColors();
        mEtHex.setOnEditorActionListener(this);

        // The picker's drawing offset is rounded to whole pixels, for example 12.6 becomes 13. It
        // pads the preview row on both sides to match.
        int offset = Math.round(mColorPicker.getDrawingOffset());
        dialogLayout.findViewById(R.id.preview_layout)
                .setPadding(offset, 0, offset, 0);

        View tvCancel = dialogLayout.findViewById(R.id.tv_cancel);
        View tvConfirm = dialogLayout.findViewById(R.id.tv_confirm);
        tv_see = dialogLayout.findViewById(R.id.tv_see);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Preview applies the typed hex to the picker without closing the dialog. Text of 7 or
        // more characters, or text that UtilsColor rejects with IllegalArgumentException, turns
        // the field red and leaves the picker unchanged.
        tv_see.setOnClickListener(v -> {
            String val1 = mEtHex.getText().toString();
            try {
                if (val1.length() >= 0 && val1.length() < 7) {
                    System.out.println("预览颜色--------------");
                    int c = UtilsColor.convertToColorInt(val1);
                    mColorPicker.setColor(c, true);
                    mEtHex.setTextColor(mHexDefaultTextColor);
                } else {
                    mEtHex.setTextColor(Color.RED);
                }
            } catch (IllegalArgumentException e) {
                mEtHex.setTextColor(Color.RED);
            }
        });

        // A new CopyButtonLibrary is built for each click, with the application context and the
        // hex field.
        copy.setOnClickListener(v -> {
            CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary(context.getApplicationContext(), mEtHex);
            copyButtonLibrary.init();
        });

        // The initial indicator comes from BluetoothManager's current state. Later changes arrive
        // through the "connect" broadcast, whose branch repeats this same block.
        if (BluetoothManager.getInstance().isConnect()){
            System.out.println("连接了。。。。");
            connect.setVisibility(View.GONE);
            btn_adjust.setVisibility(View.VISIBLE);
            bluetooth_state.setText("取色仪状态："+"已连接 ");

        }else {
            connect.setVisibility(View.VISIBLE);
            btn_adjust.setVisibility(View.GONE);
            bluetooth_state.setText("取色仪状态："+"已断开 ");
            System.out.println("断开了................");
        }
        // When disconnected, the connect icon opens BlueActivity with type "search". The adjust
        // icon below opens it with an empty type.
        connect.setOnClickListener(v->{
            Intent intent = new Intent(context, BlueActivity.class);
            intent.putExtra("type","search");
            context.startActivity(intent);
        });

        btn_adjust.setOnClickListener(v->{
            Intent intent = new Intent(context, BlueActivity.class);
            intent.putExtra("type","");
            context.startActivity(intent);
        });

        // The listener is attached before the initial setColor, so any change callback the picker
        // issues for that call already reaches this dialog.
        mColorPicker.setOnColorChangedListener(this);
        // The old panel keeps the color the dialog was opened with. Only the restore path changes
        // it afterwards.
        mOldColor.setBackgroundColor(color);
        mColorPicker.setColor(color, true);
        // Returning false lets the picker still handle the touch. The only side effect is dropping
        // the meter's Lab values.
        mColorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("点击事件---------------");
                lab = null;
                return false;
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            String val = mEtHex.getText().toString();
            try {
                if (val.length() >= 0 || val.length() < 7) {
                    System.out.println("预览颜色--------------");
                    System.out.println("hexVal======" + val);
                    int c = UtilsColor.convertToColorInt(val);
                    System.out.println("c1111111111111111===="+c);
                    mColorPicker.setColor(c, true);
                    mEtHex.setTextColor(mHexDefaultTextColor);
                } else {
                    mEtHex.setTextColor(Color.RED);
                }
            } catch (IllegalArgumentException e) {
                mEtHex.setTextColor(Color.RED);
            }
            return true;
        }
        return false;
    }

    public interface OnColorPickedListener {
        /**
         * pickedColor is an ARGB int. lab is null unless a meter reading arrived after the last
         * touch on the picker.
         */
        void onColorPicked(int pickedColor, double lab[]);
    }

    @Override
    public void onColorChanged(int color) {
        mNewColor.setBackgroundColor(color);

        if (mHexValueEnabled)
            updateHexValue(color);
    }

    /**
     * Called by Builder.build after init. Enabling shows the hex row and fills it at once from the
     * picker's current color.
     */
    public void setHexValueEnabled(boolean enable) {
        mHexValueEnabled = enable;
        if (enable) {
            mHexLayout.setVisibility(View.VISIBLE);
            updateHexValue(getColor());
        } else {
            mHexLayout.setVisibility(View.GONE);
        }
    }

    public boolean getHexValueEnabled() {
        return mHexValueEnabled;
    }

    /**
     * The text is upper-cased with the default locale. The text color is reset, clearing any red
     * left by an earlier failed parse.
     */
    private void updateHexValue(int color) {
        mEtHex.setText(UtilsColor.convertToRGB(color).toUpperCase(Locale.getDefault()));
        mEtHex.setTextColor(mHexDefaultTextColor);
    }

    public void setOnColorChangedListener(OnColorPickedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColorPicker.getColor();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            String val1 = mEtHex.getText().toString();
            try {
                if (val1.length() >= 0 || val1.length() < 7) {
                    System.out.println("确定颜色--------------" + val1);
                    int c = UtilsColor.convertToColorInt(val1);
                    mColorPicker.setColor(c, true);
                    mEtHex.setTextColor(mHexDefaultTextColor);
                } else {
                    mEtHex.setTextColor(Color.RED);
                }
            } catch (IllegalArgumentException e) {
                mEtHex.setTextColor(Color.RED);
                return;
            }
            // This length check runs on the field text again after parsing, so 7 or more
            // characters produce a toast and no callback.
            if (mEtHex.getText().toString().length() >= 0 && mEtHex.getText().toString().length() < 7) {
                if (mListener != null) {
                    System.out.println("确定颜色--------------");
                    // The reported color is read from the new panel's ColorDrawable background,
                    // not from the hex text. lab is passed exactly as last stored, possibly null.
                    mListener.onColorPicked(((ColorDrawable) mNewColor.getBackground()).getColor(), lab);
                }

            } else {
                ToastUtils.showShortToastCenter(getContext(), "请输入正确的颜色值！");
                return;
            }
        }
        // Cancel and an accepted confirm both end here; the receiver is unregistered when the
        // window detaches.
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in onAttachedToWindow. Each detach removes the one registration
        // made by the preceding attach.
        context.unregisterReceiver(mPlaybackStatus);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("old_color", ((ColorDrawable) mOldColor.getBackground()).getColor());
        state.putInt("new_color", ((ColorDrawable) mNewColor.getBackground()).getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int initialColor = savedInstanceState.getInt("old_color");
        super.onRestoreInstanceState(savedInstanceState);
        mOldColor.setBackgroundColor(initialColor);
        mColorPicker.setColor(savedInstanceState.getInt("new_color"), true);
    }

    /**
     * Collects options and applies them in build, after the dialog's views exist. hexValueEnabled
     * starts false.
     */
    public static class Builder {

        private Context context;
        private int initialColor;
        private boolean hexValueEnabled;
        private OnColorPickedListener listener;

        public Builder(Context context, int initialColor) {
            this.context = context;
            this.initialColor = initialColor;
            this.hexValueEnabled = false;
        }

        public Builder setHexValueEnabled(boolean enable) {
            hexValueEnabled = enable;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The order matters: the constructor inflates the views, and only then can
         * setHexValueEnabled read the picker.
         */
        public ColorPickerDialog2 build() {
            ColorPickerDialog2 dialog = new ColorPickerDialog2(context, initialColor);
            dialog.setHexValueEnabled(hexValueEnabled);
            dialog.setOnColorChangedListener(listener);
            // Non-cancelable, so back presses and outside taps do not close it. Only cancel or an
            // accepted confirm call dismiss.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The transparent window background and 30-pixel side padding on the decor view leave
            // a gap between the layout and the screen edges.
            dialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
            return dialog;
        }
    }


    //广播接收,获取取色仪的颜色数据
    private class ColorReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for broadcasts matching registerReceiver's filter. A broadcast
         * without an action is logged nowhere and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            // "data" is read as a Serializable and used through its toString, which must be a hex
            // string that UtilsColor accepts.
            Serializable data = intent.getSerializableExtra("data");
            if (action == null) {
                return;
            }
            switch (action) {
                case "color":
                    // lab is replaced by every "color" broadcast, before its contents are checked.
                    lab = intent.getDoubleArrayExtra("lab");
                    // A missing reading or fewer than three Lab components skips the update. lab
                    // still keeps the array that arrived, which may be null or short.
                    if (data == null || lab == null || lab.length < 3) {
                        break;
                    }
                    System.out.println("-----------------color_data--------------------" + data);
                    System.out.println("-----------------color_lab--------------------" + lab);
                    System.out.println("-----------------0--------------------" + lab[0]);
                    System.out.println("-----------------1--------------------" + lab[1]);
                    System.out.println("-----------------2--------------------" + lab[2]);

                    // The raw reading is shown even if it then fails to parse, in which case it
                    // stays in red and the picker keeps its color.
                    mEtHex.setText(data.toString());
                    try {
                        System.out.println("data===" + data);
                        int c = UtilsColor.convertToColorInt(data.toString());
                        mColorPicker.setColor(c, true);
                        mEtHex.setTextColor(mHexDefaultTextColor);
                    } catch (IllegalArgumentException e) {
                        mEtHex.setTextColor(Color.RED);
                    }
                    break;
                // The broadcast carries no state of its own. The UI is refreshed from
                // BluetoothManager's current connection flag.
                case "connect":
                    System.out.println();
                    if (BluetoothManager.getInstance().isConnect()){
                        System.out.println("连接了。。。。");
                        connect.setVisibility(View.GONE);
                        btn_adjust.setVisibility(View.VISIBLE);
                        bluetooth_state.setText("取色仪状态："+"已连接 ");

                    }else {
                        connect.setVisibility(View.VISIBLE);
                        btn_adjust.setVisibility(View.GONE);
                        bluetooth_state.setText("取色仪状态："+"已断开 ");
                        System.out.println("断开了................");
                    }
                    break;

            }


        }
    }

}
