/*
 * Callbacks for download progress, success with the saved path, and failure.
 */
package hdu.com.rmsearch.utils;

/**
 * Callback of AndroidDownloadManager.
 */
public interface AndroidDownloadListener {

    void onDownloading(int progress);

    void onDownloadSuccess(String path);

    void onDownloadError(Throwable e);
}
