package hdu.com.rmsearch.ble;

import android.content.Context;
import android.content.Intent;

import com.clj.fastble.BleManager;

import hdu.com.rmsearch.bean.AdjustBean;
import hdu.com.rmsearch.bean.ReadLabMeasureDataBean;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The app's link to the Bluetooth colour meter, on top of FastBle's BleManager. Screens send it
 * orders (MEASURE, READ_LAB_MEASURE_DATA, WHITE_ADJUST, BLACK_ADJUST); each reply of the meter is
 * broadcast with the order as its action (MainActivity.PlaybackStatus turns it into "color",
 * "adjust" or "blackAdjust"). A change of the link is broadcast as "connect".
 * With FastBle's stand-in no meter is ever linked: isConnect() stays false and nothing is received.
 */
public class BluetoothManager {

    private static final BluetoothManager INSTANCE = new BluetoothManager();

    /**
     * Measuring mode of the next reading; MainActivity sets 0 before reading the Lab values.
     */
    public int measureMode;
    private Context context;
    /** The last order; the meter's next reply answers it. */
    private String order = "";
    private boolean linked;

    public static BluetoothManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True while a meter is linked and Bluetooth is on.
     */
    public boolean isConnect() {
        return linked && BleManager.getInstance().isBlueEnable();
    }

    /**
     * Sends an order to the meter; without a linked meter it is dropped.
     */
    public void setOrder(String order) {
        if (!isConnect()) {
            System.out.println("取色仪未连接，指令未发送：" + order);
            return;
        }
        this.order = order;
        System.out.println("取色仪指令：" + order + " 模式：" + measureMode);
    }

    /**
     * The link to the meter came up or went down; screens showing the state read it again.
     */
    void onLinkChanged(boolean linked) {
        this.linked = linked;
        context.sendBroadcast(new Intent("connect"));
    }

    /**
     * A reply of the meter to the last order: READ_LAB_MEASURE_DATA carries L, a, b as three
     * little-endian floats, an adjust order one status byte (0 ok, 1 failed, 2 hardware error),
     * MEASURE (also sent when the meter's own key is pressed) nothing.
     */
    void onReply(byte[] reply) {
        Serializable data = null;
        switch (order) {
            case "READ_LAB_MEASURE_DATA":
                ByteBuffer buffer = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
                data = new ReadLabMeasureDataBean(new double[]{buffer.getFloat(), buffer.getFloat(), buffer.getFloat()});
                break;
            case "WHITE_ADJUST":
            case "BLACK_ADJUST":
                data = new AdjustBean(reply[0]);
                break;
            default:
                order = "MEASURE";
                break;
        }
        Intent intent = new Intent(order);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }
}
