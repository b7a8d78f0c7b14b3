package hdu.com.rmsearch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss") turned into the forms the screens show.
 */
public class DateUtil {

    private static final String SERVER = "yyyy-MM-dd HH:mm:ss";

    /** Milliseconds since 1970 as "yyyy-MM-dd HH:mm". */
    public static String formatTime2String(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** "2023-05-06 12:30:00" -> "2023-05-06" */
    public static String getDateString(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parse(date));
    }

    /** "2023-05-06 12:30:00" -> "2023-05-06 12:30" */
    public static String getDateString2(String date) throws ParseException {
        return formatTime2String(parse(date).getTime());
    }

    /** A server date as milliseconds since 1970, in text; "0" when it cannot be read. */
    public static String getSystemDate(String date) {
        try {
            return String.valueOf(parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    private static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(SERVER, Locale.CHINA).parse(date);
    }
}
