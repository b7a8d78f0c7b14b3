package hdu.com.rmsearch.listener;

/**
 * Description: 下载回调
 */
public interface DownloadManagerListener {

    /**
     * 下载开始
     */
    void onPrepare();

    /**
     * 下载失败
     */
    void onFailed(Throwable e);

    /**
     * 下载成功
     */
    void onSuccess(String path);
}
