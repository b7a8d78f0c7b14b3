/*
 * Receives callbacks for a ProductDetailsActivity video download. onFailed and onSuccess both show
 * a toast, set the activity's flag to true and dismiss its loading dialog. onSuccess also passes
 * the downloaded file to FileUtils.saveVideo, and onPrepare only logs.
 */
package hdu.com.rmsearch.activity;

import android.util.Log;

import hdu.com.rmsearch.listener.DownloadManagerListener;
import hdu.com.rmsearch.utils.FileUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.File;

class ProductDetailsDownloadListener implements DownloadManagerListener {
    final ProductDetailsActivity activity;

    ProductDetailsDownloadListener(ProductDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(Throwable throwable) {
        ToastUtils.showShortToastCenter(this.activity, "视频下载失败，请重新下载!");
        Log.e("downloadVideo", "onFailed", throwable);
        this.activity.flag = true;
        this.activity.load.dismiss();
    }

    @Override
    public void onPrepare() { Log.d("downloadVideo", "onPrepare"); }

    @Override
    public void onSuccess(String path) {
        ToastUtils.showShortToastCenter(this.activity, "视频已保存到相册");
        // The file is built from the path the callback reports.
        FileUtils.saveVideo(this.activity, new File(path));
        // Same reset as in onFailed, so flag is true after either outcome.
        this.activity.flag = true;
        this.activity.load.dismiss();
        Log.d("downloadVideo", "onSuccess >>>>" + path);
    }
}
