package com.clj.fastble;

// Stand-in for the FastBle Bluetooth LE library (not served by the registry). The colour meter is a
// device that is not there: this BleManager reports that Bluetooth LE is not supported and not
// enabled, so the app's own no-meter branches run. The settings are taken and not used.

import android.app.Application;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    public boolean isSupportBle() {
        return false;
    }

    public boolean isBlueEnable() {
        return false;
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }
}
