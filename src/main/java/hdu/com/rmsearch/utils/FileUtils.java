/*
 * Copies a video file into the shared DCIM/rmsearch folder so the gallery lists it. It uses
 * MediaStore on Android 10 and later, and a plain file write plus a media scan before that.
 */
package hdu.com.rmsearch.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a downloaded video into the gallery (DCIM/rmsearch).
 */
public class FileUtils {

    public static void saveVideo(Context context, File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                // The MIME type is always video/mp4, whatever the file holds.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/rmsearch");
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    copy(file, out);
                }
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "rmsearch");
                dir.mkdirs();
                // A file of the same name already in the folder is overwritten.
                File target = new File(dir, file.getName());
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(file, out);
                }
                // The scan makes the gallery list the new file without waiting for a later scan.
                MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the source in 8 KB chunks until read returns -1. It closes only the input; the
     * caller's try-with-resources closes out.
     */
    private static void copy(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
