package hdu.com.rmsearch.bean;

import java.io.Serializable;

/**
 * Result of a white or black calibration of the colour meter, sent by BluetoothManager as the
 * "data" extra of the WHITE_ADJUST / BLACK_ADJUST broadcast. State 0 is success, 1 a failed
 * calibration, 2 a hardware error.
 */
public class AdjustBean implements Serializable {
    private byte adjustState;

    public AdjustBean(byte adjustState) {
        this.adjustState = adjustState;
    }

    public byte getAdjustState() {
        return this.adjustState;
    }
}
