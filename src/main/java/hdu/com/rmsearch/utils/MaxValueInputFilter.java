/*
 * Blocks edits that would leave text that does not parse as an int or is above maxValue: filter
 * rebuilds the post-edit text and returns "" to drop the input, or null to keep it.
 */
package hdu.com.rmsearch.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxValueInputFilter implements InputFilter {
    private int maxValue;

    public MaxValueInputFilter(int maxValue){
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int input ;
        try {
            // E.g. dest "12" with "5" typed at the end gives 125.
            input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString());
            if(input>maxValue){
                return "";
            }
        } catch (NumberFormatException e) {
            return "";
        }
        return null;
    }
    }
