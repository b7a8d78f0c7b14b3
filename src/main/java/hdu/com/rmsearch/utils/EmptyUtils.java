package hdu.com.rmsearch.utils;

/**
 * Null check used before a downloaded bitmap is saved.
 */
public class EmptyUtils {

    public static boolean isNotEmpty(Object obj) {
        return obj != null;
    }
}
