/*
 * Reports the outcome of a video download started by GoodsDetailsActivity3 as a toast and writes
 * the result back into that activity.
 */
package hdu.com.rmsearch.activity;

import android.util.Log;

import hdu.com.rmsearch.listener.DownloadManagerListener;
import hdu.com.rmsearch.utils.FileUtils;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.File;

class GoodsDetails3VideoListener implements DownloadManagerListener {
    final GoodsDetailsActivity3 activity;

    GoodsDetails3VideoListener(GoodsDetailsActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare() {
        Log.d("downloadVideo", "onPrepare");
    }

    @Override
    public void onSuccess(String videoPath) {
        ToastUtils.showShortToastCenter(activity, "视频已保存到相册");
        FileUtils.saveVideo(activity, new File(videoPath));
        // Success and failure both set the activity's flag back to true and dismiss its loading
        // dialog, so the activity is left in the same state after either outcome.
        activity.flag = true;
        activity.load.dismiss();
        Log.d("downloadVideo", "onSuccess >>>>" + videoPath);
    }

    @Override
    public void onFailed(Throwable e) {
        ToastUtils.showShortToastCenter(activity, "视频下载失败，请重新下载!");
        Log.e("downloadVideo", "onFailed", e);
        activity.flag = true;
        activity.load.dismiss();
    }
}
