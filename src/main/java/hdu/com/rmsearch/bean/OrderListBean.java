package hdu.com.rmsearch.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the order or return list (Gson): {code, msg, data: {total, records: [...]}}.
 */
public class OrderListBean {
    private int code;
    private String msg;
    @SerializedName("data")
    private DataBean dataBean;

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public DataBean getDataBean() {
        return this.dataBean;
    }

    public static class DataBean {
        /**
         * Number of matching records over all pages.
         */
        private int total;
        private List<RecordsBean> records;

        public int getTotal() {
            return this.total;
        }

        public List<RecordsBean> getRecords() {
            return this.records;
        }
    }
}
