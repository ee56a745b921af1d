package com.elvania.flipvideo.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses typed or pasted text that would make the field anything but a whole number from min to
 * max. A deletion can't be refused this way, so a field may be emptied.
 */
public class InputFilterMinMax implements InputFilter {
    private final int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max)
                return null;
        } catch (NumberFormatException e) {
            // not a whole number: refused below
        }
        return "";
    }
}
