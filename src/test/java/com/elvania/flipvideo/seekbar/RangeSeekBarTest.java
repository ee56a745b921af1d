package com.elvania.flipvideo.seekbar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private final int[] changes = new int[1];

    private RangeSeekBar<Integer> bar(RangeSeekBar<Integer> bar) {
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.layout(0, 0, 1036, 48);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean fromUser) {
                changes[0]++;
            }
        });
        return bar;
    }

    private static void drag(RangeSeekBar<?> bar, float from, float to) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? from : to, 24, 0));
    }

    @Test
    public void thumbsStayInsideTheRangeAndInOrder() {
        RangeSeekBar<Integer> bar = bar(new RangeSeekBar<>(0, 1000, RuntimeEnvironment.getApplication()));
        drag(bar, 1018, 318);
        assertEquals(Integer.valueOf(300), bar.getSelectedMaxValue());
        drag(bar, 18, 900);
        assertEquals(Integer.valueOf(300), bar.getSelectedMinValue());
        drag(bar, 500, 700);
        assertEquals(2, changes[0]);

        bar.setSelectedMinValue(-5);
        bar.setSelectedMaxValue(5000);
        assertEquals(Integer.valueOf(0), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(1000), bar.getSelectedMaxValue());
    }

    @Test
    public void disabledBarIgnoresTouches() {
        RangeSeekBar<Integer> disabled = bar(new RangeSeekBar<>(0, 1000, RuntimeEnvironment.getApplication()));
        disabled.setEnabled(false);
        drag(disabled, 18, 500);
        assertEquals(Integer.valueOf(0), disabled.getSelectedMinValue());
        assertEquals(0, changes[0]);
    }
}
