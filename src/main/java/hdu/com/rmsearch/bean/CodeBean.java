package hdu.com.rmsearch.bean;

/**
 * The envelope of a backend answer, parsed with Gson to check the code before the full body is
 * read.
 */
public class CodeBean {
    private int code;
    private String msg;

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
