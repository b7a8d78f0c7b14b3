package hdu.com.rmsearch.utils;

import android.content.Context;

/**
 * Loading dialog shown while a large video is compressed before its upload.
 */
public class LoadingDialogUtil2 extends LoadingDialogUtil {

    public LoadingDialogUtil2(Context context) {
        super(context, "视频压缩中，请稍候...");
    }
}
