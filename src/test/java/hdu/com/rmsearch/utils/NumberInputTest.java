/*
 * Drives real EditTexts under Robolectric to check two input rules. A DecimalInputTextWatcher
 * allowing 5 integer and 2 decimal digits trims text after setText. An InputFilterMinMax rejects
 * any append whose result would be out of range or not a number, leaving the text unchanged.
 */
package hdu.com.rmsearch.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that keep typed amounts within their digits (DecimalInputTextWatcher) and range (InputFilterMinMax). */
@RunWith(RobolectricTestRunner.class)
public class NumberInputTest {

    private EditText field() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void decimalWatcherCutsExtraIntegerAndDecimalDigits() {
        EditText et = field();
        et.addTextChangedListener(new DecimalInputTextWatcher(et, 5, 2));
        et.setText("12.5");
        assertEquals("12.5", et.getText().toString());
        // Seven integer digits are cut to the first five.
        et.setText("1234567");
        assertEquals("12345", et.getText().toString());
        et.setText("3.14159");
        assertEquals("3.14", et.getText().toString());
    }

    @Test
    public void minMaxFilterLetsInOnlyNumbersInRange() {
        EditText et = field();
        et.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10000000000000000000000")});
        // The maximum has more digits than a long can hold, so accepting it exactly and then
        // refusing one more digit shows the range check works beyond long values.
        et.append("10000000000000000000000");
        assertEquals("10000000000000000000000", et.getText().toString());
        et.append("1");   // 10^23 + 1 > max
        assertEquals("10000000000000000000000", et.getText().toString());
        et.setText("");
        // "12." on its own must be accepted as an unfinished number, or the next append could not
        // complete it to 12.5.
        et.append("12.");
        et.append("5");
        assertEquals("12.5", et.getText().toString());
        // A non-digit is refused as a whole, so the text stays 12.5.
        et.append("x");
        assertEquals("12.5", et.getText().toString());
    }
}
