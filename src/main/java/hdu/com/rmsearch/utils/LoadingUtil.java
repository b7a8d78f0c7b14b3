package hdu.com.rmsearch.utils;

import android.content.Context;

/**
 * Upload dialog that shows the percentage sent so far (setDa, 0..100).
 */
public class LoadingUtil extends LoadingDialogUtil {

    public LoadingUtil(Context context) {
        super(context, "上传中 0%");
    }

    public void setDa(int percent) {
        runOnMain(() -> textView.setText("上传中 " + percent + "%"));
    }
}
