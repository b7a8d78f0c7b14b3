/*
 * Checks that DateUtil turns a server timestamp into a date-only string, a date-and-minutes string
 * and epoch milliseconds as text, and formats milliseconds back. It also checks how the methods
 * react to text they cannot parse.
 */
package hdu.com.rmsearch.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Server dates ("yyyy-MM-dd HH:mm:ss") turned into the shown forms. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void serverDateToShownForms() throws ParseException {
        assertEquals("2023-05-06", DateUtil.getDateString("2023-05-06 12:30:45"));
        assertEquals("2023-05-06 12:30", DateUtil.getDateString2("2023-05-06 12:30:45"));
        // The expected milliseconds come from parsing with the same pattern, not from a fixed
        // number, so the assertion holds in whatever default time zone the JVM runs.
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2023-05-06 12:30:45").getTime();
        assertEquals("2023-05-06 12:30", DateUtil.formatTime2String(t));
        assertEquals(String.valueOf(t), DateUtil.getSystemDate("2023-05-06 12:30:45"));
    }

    @Test
    public void unreadableDates() {
        // getSystemDate reports unparseable text as "0" instead of throwing.
        assertEquals("0", DateUtil.getSystemDate("not a date"));
        try {
            // getDateString lets ParseException out for a date separated by slashes.
            DateUtil.getDateString("06/05/2023");
            throw new AssertionError("expected ParseException");
        } catch (ParseException expected) {
            // callers catch it and keep their default text
        }
    }
}
