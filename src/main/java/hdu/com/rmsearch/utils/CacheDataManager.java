/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize sums every
 * file beneath both roots through getFolderSize and formats the byte count with getFormatSize.
 * clearAllCache empties both roots through deleteContents and leaves the roots themselves in
 * place.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal and external cache).
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Recursive byte total. A null or missing folder counts as 0, and a folder that listFiles
     * cannot list adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** Deletes what is inside dir; the folder itself stays. */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are emptied first because File.delete removes a directory only when
                // it is empty.
                deleteContents(f);
            }
            f.delete();
        }
    }

    /** e.g. 0K, 12.50KB, 3.20MB */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Dividing by 1024 always gives a terminating decimal, so divide without a scale cannot
        // throw. For example, 12800 bytes gives 12.5, shown as 12.50KB.
        BigDecimal value = new BigDecimal(size).divide(new BigDecimal(1024));
        int unit = 0;
        // The unit stops at TB, so a value of 1024 TB or more stays in TB.
        while (value.compareTo(new BigDecimal(1024)) >= 0 && unit < units.length - 1) {
            value = value.divide(new BigDecimal(1024));
            unit++;
        }
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
