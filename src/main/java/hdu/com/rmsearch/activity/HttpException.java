package hdu.com.rmsearch.activity;

/**
 * A failed download or request, handed to AndroidDownloadManager.DownloadListener.onErr.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
