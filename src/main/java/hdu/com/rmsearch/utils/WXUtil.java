/*
 * Static helpers turn a Bitmap or an InputStream into a byte array and parse an int with a
 * fallback, while the instance method getBitmap downloads and decodes an image from a URL. No
 * state is shared between them.
 */
package hdu.com.rmsearch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class WXUtil {

    private static final int MAX_DECODE_PICTURE_SIZE = 1920*1440;

    /**Bitmap转byte数组
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // PNG is lossless, so the quality value 100 has no effect; the bitmap is recycled only
        // after compress has read it, and must not be drawn again once needRecycle is true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 输入流转byte
     * @param is
     * @return
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Copies one byte per read call until end of stream; the input stream is left open for
            // the caller, and any I/O error gives null.
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int parseInt(String str, int defValue){
        try{
            // Null, empty or unparseable input such as "12a" returns defValue unchanged.
            if (str!=null && str.length() > 0){
                defValue = Integer.parseInt(str);
            }
        }catch (Exception e){
        }
        return defValue;
    }

    /**
     * 根据URL获取Bitmap
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL pictureUrl = new URL(url);
            URLConnection urlConn = null;
            urlConn = pictureUrl.openConnection();
            // The cast assumes an HTTP or HTTPS URL; any other scheme throws ClassCastException,
            // which the catch turns into a null result, as it does network errors, while data that
            // decodeStream cannot decode also leaves null.
            int contentLength = ((HttpURLConnection) urlConn).getContentLength();
            urlConn.connect();
            InputStream in = urlConn.getInputStream();
            // content length is -1 when the server does not send it
            BufferedInputStream bufferedInputStream = contentLength > 0
                    ? new BufferedInputStream(in, contentLength)
                    : new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
