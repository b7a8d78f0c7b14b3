package hdu.com.rmsearch.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding as JavaScript's encodeURIComponent does it, for data put into share links.
 */
public class URLUtils {

    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder differs from encodeURIComponent in the space and in ! ' ( ) ~
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);   // UTF-8 is always there
        }
    }
}
