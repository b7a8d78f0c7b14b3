/*
 * Runs the first, white calibration step. Pressing the button shows a wait dialog, locks the
 * button and sends a "WHITE_ADJUST" order through the shared BluetoothManager. The reply arrives
 * as an "adjust" broadcast holding an AdjustBean. The receiver maps its state byte to a toast and
 * unlocks the button. On success it opens the black calibration screen and stays open underneath
 * it.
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
public class BlueWhiteAdjustActivity extends AppCompatActivity {

    private Button white_adjust;
    private AdjustReceiver adjustReceiver;
    /**
     * Holds the state byte of the most recent reply, using the same codes as the black step: 0
     * success, 1 failure, 2 hardware error, and anything else a parse error.
     */
    private byte adjustState;
    private TextView tv_cancel;
    private RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_adjust);
        SetTitleBarUtils.setTransparentStatusBar(this);
        // The screen is added to AppManager because the black screen asks AppManager to finish
        // this class after black calibration succeeds or is cancelled.
        AppManager.getAppManager().addActivity(this);
        back = findViewById(R.id.btn_back);
        white_adjust = findViewById(R.id.btn_white_adjust);
        tv_cancel = findViewById(R.id.tv_cancel);
        adjustReceiver = new AdjustReceiver();
        // Listening for "adjust" starts in onCreate and ends in onDestroy, so a reply that arrives
        // after this screen is destroyed is not handled.
        registerReceiver();
        back.setOnClickListener(v -> {
            finish();
        });
        // Cancel and back both close only this screen, since nothing after it in the flow is open
        // yet.
        tv_cancel.setOnClickListener(v -> {
            finish();
        });
        white_adjust.setOnClickListener(v -> {
            WaitDialog.show(this,"校准中...");
            // The button stays locked until the receiver handles a reply, which prevents
            // overlapping white calibration orders.
            white_adjust.setClickable(false);
            BluetoothManager.getInstance().setOrder("WHITE_ADJUST");
        });
    }

    public class AdjustReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("deep", action);
            }
            Serializable data = intent.getSerializableExtra("data");
            switch (action) {
                case "adjust":
                    System.out.println("--------------adjust--------------------" + data.toString());
                    AdjustBean adjustBean = (AdjustBean) data;
                    adjustState = adjustBean.getAdjustState();
                    System.out.println("a=="+adjustState);
                    WaitDialog.dismiss();

                    // For example, state 0 shows the success toast and starts
                    // BlueBlackAdjustActivity, while state 1 shows the failure toast and keeps the
                    // user on this screen to retry.
                    if (adjustState == 0){
                        ToastUtils.showShortToastCenter(context,"校准成功");
                        Intent BlackAdjust=new Intent(BlueWhiteAdjustActivity.this, BlueBlackAdjustActivity.class);
                        startActivity(BlackAdjust);
                    }else if (adjustState==1){
                        ToastUtils.showShortToastCenter(context,"校准失败");
                    }else if (adjustState==2){
                        ToastUtils.showShortToastCenter(context,"硬件错误");
                    }else {
                        ToastUtils.showShortToastCenter(context,"解析错误");
                    }

                    // The button is unlocked after every outcome, including success, so the user
                    // can repeat white calibration after returning from the black screen with
                    // back.
                    white_adjust.setClickable(true);

                    break;
                default:
                    break;
            }

        }

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("adjust");
        // Marked not exported, so only broadcasts from this app are delivered.
        registerReceiver(adjustReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(adjustReceiver);
    }
}
