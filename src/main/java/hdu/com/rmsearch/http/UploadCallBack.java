package hdu.com.rmsearch.http;

/**
 * 上传文件回调接口
 */
public interface UploadCallBack {


    /**
     * 上传中调用
     */
    void onUploading(long byteWrite);

    /**
     * 失败时调用
     */
    void onFailed(Exception e);

    /**
     * 上传完成时直接使用
     */
    void onSuccess(boolean result);

}
