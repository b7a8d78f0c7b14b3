/*
 * Runs the second, black calibration step of a two-screen calibration flow. Pressing the button
 * shows a wait dialog, locks the button and sends a "BLACK_ADJUST" order through the shared
 * BluetoothManager. The reply comes back as a "blackAdjust" broadcast carrying an AdjustBean. The
 * receiver turns the bean's state byte into a toast and unlocks the button. On success it closes
 * both this screen and the white calibration screen.
 */
package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.v3.WaitDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.AdjustBean;
import hdu.com.rmsearch.ble.BluetoothManager;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.Serializable;

/**
 * 说明:校准界面
 *
 */
public class BlueBlackAdjustActivity extends AppCompatActivity {

    private Button black_adjust;
    private BlackAdjustReceiver blackAdjustReceiver;
    /**
     * Last state byte from the device reply: 0 means success, 1 failure, 2 hardware error, and any
     * other value is shown as a parse error.
     */
    private byte adjustState;
    private RelativeLayout btn_back;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_adjust);
        SetTitleBarUtils.setTransparentStatusBar(this);
        blackAdjustReceiver = new BlackAdjustReceiver();
        // The receiver is registered here and unregistered in onDestroy, so replies are handled
        // only while this screen exists.
        registerReceiver();
        black_adjust = findViewById(R.id.btn_black_adjust);
        tv_cancel = findViewById(R.id.tv_cancel);
        btn_back = findViewById(R.id.btn_back);
        // Cancel leaves the whole flow by closing the white screen as well, while back closes only
        // this screen and returns to the white step.
        tv_cancel.setOnClickListener(v -> {
            AppManager.finishActivity(BlueWhiteAdjustActivity.class);
            finish();
        });
        btn_back.setOnClickListener(v -> {
            finish();
        });
        black_adjust.setOnClickListener(v -> {

            // The dialog and the unclickable button stop repeated orders until a reply arrives,
            // because only the receiver dismisses the dialog and unlocks the button.
            WaitDialog.show(this,"校准中...");
            black_adjust.setClickable(false);
            BluetoothManager.getInstance().setOrder("BLACK_ADJUST");
        });
    }

    public class BlackAdjustReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            // The "data" extra is treated as an AdjustBean by the cast below.
            Serializable data = intent.getSerializableExtra("data");
            switch (action) {
                case "blackAdjust":
                    System.out.println("--------------adjust--------------------" + data.toString());
                    AdjustBean adjustBean = (AdjustBean) data;
                    adjustState = adjustBean.getAdjustState();
                    System.out.println("a=="+adjustState);
                    WaitDialog.dismiss();

                    // For example, a reply with state 0 shows the success toast and finishes both
                    // screens, while state 5 falls through to the parse-error toast and leaves
                    // this screen open.
                    if (adjustState == 0){
                        ToastUtils.showShortToastCenter(context,"校准成功");
                        AppManager.finishActivity(BlueWhiteAdjustActivity.class);
                        finish();
                    }else if (adjustState==1){
                        ToastUtils.showShortToastCenter(context,"校准失败");
                    }else if (adjustState==2){
                        ToastUtils.showShortToastCenter(context,"硬件错误");
                    }else {
                        ToastUtils.showShortToastCenter(context,"解析错误");
                    }

                    // The button is unlocked after every outcome, so the user can retry after a
                    // failure.
                    black_adjust.setClickable(true);

                    break;
                default:
                    break;
            }

        }

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("blackAdjust");
        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside this app reach the
        // receiver.
        registerReceiver(blackAdjustReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(blackAdjustReceiver);
    }
}
