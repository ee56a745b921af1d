package com.elvania.flipvideo.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timesAreFormattedForFfmpegTheDialogsAndTheRows() {
        assertEquals("01:02:05.250", Util.getTimeFormate(3725250));
        assertEquals("00:01:05:250", Util.milliSecondToString(65250));
        assertEquals("1:05", Util.getTimeForTrackFormat(65250));
        assertEquals("0:00", Util.getTimeForTrackFormat(999));
        assertEquals("1:02:05", Util.getTimeForTrackFormat(3725000));
    }

    @Test
    public void inputFilterRefusesEditsOutsideItsRange() {
        EditText field = new EditText(context);
        field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        field.setText("59");
        field.append("9");
        assertEquals("59", field.getText().toString());
        field.append("x");
        assertEquals("59", field.getText().toString());
        field.getText().replace(0, 2, "07");
        assertEquals("07", field.getText().toString());
    }
}
