package hdu.com.rmsearch.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;

import java.util.ArrayList;
import java.util.List;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.adapter.BluetoothInfoAdapter;
import hdu.com.rmsearch.bean.BluetoothBean;
import hdu.com.rmsearch.ble.BluetoothManager;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * The Bluetooth colour meter: lists the meters found, shows whether one is connected and opens
 * the calibration (white, then black). "type" is "search" when the caller has no meter, "" when
 * one is connected. BluetoothManager broadcasts "connect" when the link changes, and this screen
 * follows it like the colour screens do. FastBle's stand-in supports no Bluetooth LE, so the
 * search finds no meter and says so.
 */
public class BlueActivity extends BaseActivity {
    private TextView tv_state;
    private Button btn_adjust;
    private final List<BluetoothBean> meters = new ArrayList<>();
    private BluetoothInfoAdapter adapter;
    private ConnectReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_blue;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("取色仪");
        ((TextView) findViewById(R.id.tv_title)).setText("取色仪");
        tv_state = findViewById(R.id.tv_state);
        btn_adjust = findViewById(R.id.btn_adjust);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BluetoothInfoAdapter(R.layout.screens_bluetooth_item, meters);
        recyclerView.setAdapter(adapter);
        btn_adjust.setOnClickListener(v -> startActivity(new Intent(this, BlueWhiteAdjustActivity.class)));
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
        receiver = new ConnectReceiver();
        IntentFilter filter = new IntentFilter("connect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        showState();
        if ("search".equals(getIntent().getStringExtra("type")) && !BluetoothManager.getInstance().isConnect()) {
            search();
        }
    }

    private void showState() {
        boolean connected = BluetoothManager.getInstance().isConnect();
        tv_state.setText(connected ? "取色仪：已连接" : "取色仪：未连接");
        btn_adjust.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    private void search() {
        meters.clear();
        adapter.notifyDataSetChanged();
        if (!BleManager.getInstance().isSupportBle()) {
            tv_state.setText("本机不支持蓝牙BLE，未发现取色仪");
        } else if (!BleManager.getInstance().isBlueEnable()) {
            tv_state.setText("请打开蓝牙后再搜索取色仪");
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            tv_state.setText("未发现取色仪");
        }
    }

    // A meter was linked or lost.
    private class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
