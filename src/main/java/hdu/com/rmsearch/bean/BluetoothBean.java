package hdu.com.rmsearch.bean;

/**
 * One row of the Bluetooth list: the device's name and address, and a packet it sent before and
 * after parsing.
 */
public class BluetoothBean {
    private String name;
    private String mac;
    private String preParse;
    private String postParse;

    public BluetoothBean(String name, String mac, String preParse, String postParse) {
        this.name = name;
        this.mac = mac;
        this.preParse = preParse;
        this.postParse = postParse;
    }

    public String getName() {
        return this.name;
    }

    public String getMac() {
        return this.mac;
    }

    public String getPreParse() {
        return this.preParse;
    }

    public String getPostParse() {
        return this.postParse;
    }
}
