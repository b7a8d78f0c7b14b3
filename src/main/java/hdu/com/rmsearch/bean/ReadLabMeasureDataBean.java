package hdu.com.rmsearch.bean;

import java.io.Serializable;

/**
 * One reading of the colour meter, sent by BluetoothManager as the "data" extra of the
 * READ_LAB_MEASURE_DATA broadcast. lab holds L, a and b at indexes 0 to 2.
 */
public class ReadLabMeasureDataBean implements Serializable {
    private double[] lab;

    public ReadLabMeasureDataBean(double[] lab) {
        this.lab = lab;
    }

    public double[] getLab() {
        return this.lab;
    }
}
