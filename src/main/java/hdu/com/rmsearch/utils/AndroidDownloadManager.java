/*
 * download() names the file after the URL's last path segment, registers a receiver for
 * ACTION_DOWNLOAD_COMPLETE and enqueues the request; the receiver skips other downloads,
 * unregisters itself, reads the status and local path, and reports to whichever of the three
 * listener kinds were set. downloadId holds only the latest enqueue, so each instance serves one
 * download. This class calls only the start, completed, done, success, failed and error callbacks,
 * never the progress ones. Listeners are read when the broadcast arrives.
 */
package hdu.com.rmsearch.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import hdu.com.rmsearch.activity.HttpException;

/**
 * Downloads a file (a product video) with the platform's DownloadManager into DCIM/rmsearch, where
 * the gallery finds it, and tells the listener when the download has finished or failed.
 */
public class AndroidDownloadManager {

    /** Callback with the error or the saved file's path. */
    public interface DownloadListener {
        void onErr(HttpException e, String msg);

        void onFinish(String result);
    }

    /** Callback in two shapes used by the screens; each implements the methods it needs. */
    public interface OnDownloadListener {
        default void downloadStart() {
        }

        default void downloadInProgress(long progress, long max) {
        }

        default void downloadCompleted(long uniqueId) {
        }

        default void downloadFailed(long uniqueId) {
        }

        default void downloadCanceled() {
        }

        default void downloadAlreadyStartedOrFinished(long uniqueId) {
        }

        default void downloading(int max, int progress) {
        }

        default void done(File file) {
        }

        default void error(Exception e) {
        }
    }

    private final Context context;
    private final String url;
    private AndroidDownloadListener androidDownloadListener;
    private DownloadListener downloadListener;
    private OnDownloadListener onDownloadListener;
    private long downloadId;

    public AndroidDownloadManager(Context context, String url) {
        // The application context lets the receiver outlive a screen closed during the download
        // without holding on to that activity, and unregisterReceiver must run on this same
        // context.
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public AndroidDownloadManager setListener(AndroidDownloadListener listener) {
        this.androidDownloadListener = listener;
        return this;
    }

    public AndroidDownloadManager setListener(DownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public AndroidDownloadManager setListener(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        return this;
    }

    public void download() {
        // E.g. ".../files/shoe.mp4" gives "shoe.mp4"; a URL with no path segment gets a name made
        // from the current milliseconds.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = System.currentTimeMillis() + ".mp4";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to DCIM/rmsearch/<name> on shared storage, and the media scan lets the
        // gallery list it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "rmsearch/" + name);
        request.allowScanningByMediaScanner();

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 a receiver registered at runtime must state whether it is exported; the
        // completion broadcast comes from the system's download process, so it is registered as
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver matches incoming broadcasts against the id that enqueue returns.
        downloadId = manager.enqueue(request);
        if (onDownloadListener != null) {
            onDownloadListener.downloadStart();
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A broadcast for another download id is ignored and leaves the receiver registered.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // The first matching broadcast unregisters the receiver whatever the outcome, so it
            // never handles a second download.
            context.unregisterReceiver(this);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String path = null;
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    path = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                }
            }
            // Every listener kind that was set is told; onDownloadListener gets both the id and
            // the file.
            if (path != null) {
                System.out.println("下载完成：" + path);
                if (androidDownloadListener != null) {
                    androidDownloadListener.onDownloadSuccess(path);
                }
                if (downloadListener != null) {
                    downloadListener.onFinish(path);
                }
                if (onDownloadListener != null) {
                    onDownloadListener.downloadCompleted(downloadId);
                    onDownloadListener.done(new File(path));
                }
            } else {
                System.out.println("下载失败：" + url);
                // Each listener gets its own HttpException with this same message.
                String msg = "下载失败";
                if (androidDownloadListener != null) {
                    androidDownloadListener.onDownloadError(new HttpException(msg));
                }
                if (downloadListener != null) {
                    downloadListener.onErr(new HttpException(msg), msg);
                }
                if (onDownloadListener != null) {
                    onDownloadListener.downloadFailed(downloadId);
                    onDownloadListener.error(new HttpException(msg));
                }
            }
        }
    };
}
