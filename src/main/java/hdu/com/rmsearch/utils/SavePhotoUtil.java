/*
 * Inserts a bitmap into the device's image store through MediaStore and reports the outcome in a
 * centered toast.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves a picture into the phone's gallery and says whether that worked.
 */
public class SavePhotoUtil {

    public static void saveBitmap(Context context, Bitmap bitmap) {
        // The millisecond timestamp gives separate saves distinct titles.
        String name = "rmsearch_" + System.currentTimeMillis();
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        // insertImage returns the new item's URI as text, or null when the insert fails.
        if (uri != null) {
            ToastUtils.showShortToastCenter(context, "图片已保存到相册");
        } else {
            ToastUtils.showShortToastCenter(context, "图片保存失败");
        }
    }
}
