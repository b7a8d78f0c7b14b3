package hdu.com.rmsearch.ble;

import android.content.Context;

/**
 * The app's link to the Bluetooth colour meter. Screens send it orders (MEASURE,
 * READ_LAB_MEASURE_DATA, WHITE_ADJUST, BLACK_ADJUST). The meter is a device that the host does not
 * have, and its protocol is not in the code: this is a plain stand-in in which no meter is ever
 * linked, so isConnect() stays false and the screens take their no-meter branches.
 */
public class BluetoothManager {

    private static final BluetoothManager INSTANCE = new BluetoothManager();

    /**
     * Measuring mode of the next reading; MainActivity sets 0 before reading the Lab values.
     */
    public int measureMode;

    public static BluetoothManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /**
     * True while a meter is linked; none is here.
     */
    public boolean isConnect() {
        return false;
    }

    /**
     * Sends an order to the meter; without a linked meter it is dropped.
     */
    public void setOrder(String order) {
        if (!isConnect()) {
            System.out.println("取色仪未连接，指令未发送：" + order);
            return;
        }
        System.out.println("取色仪指令：" + order + " 模式：" + measureMode);
    }
}
