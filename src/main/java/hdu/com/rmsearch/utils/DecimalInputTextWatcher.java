package hdu.com.rmsearch.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number typed into an EditText to at most integerDigits digits before the point and
 * decimalDigits after it; extra digits are removed.
 */
public class DecimalInputTextWatcher implements TextWatcher {

    private final int integerDigits;
    private final int decimalDigits;

    /** editText is the field this watcher is added to; the text arrives in afterTextChanged. */
    public DecimalInputTextWatcher(EditText editText, int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        int intLength = dot < 0 ? text.length() : dot;
        if (intLength > integerDigits) {
            // deleting changes the text again, and this runs once more for the rest
            s.delete(integerDigits, intLength);
        } else if (dot >= 0 && text.length() - dot - 1 > decimalDigits) {
            s.delete(dot + 1 + decimalDigits, text.length());
        }
    }
}
