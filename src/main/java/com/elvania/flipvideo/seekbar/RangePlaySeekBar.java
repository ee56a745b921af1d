package com.elvania.flipvideo.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Shows playback over the range bar: the played part from the selected start to the play
 * position, which is its selected max.
 */
public class RangePlaySeekBar<T extends Number> extends RangeSeekBar<T> {

    public RangePlaySeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(absoluteMin, absoluteMax, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.rgb(67, 160, 71));
        canvas.drawLine(valueToScreen(selectedMin), centerY, valueToScreen(selectedMax), centerY, paint);
        canvas.drawCircle(valueToScreen(selectedMax), centerY, thumbRadius / 2, paint);
    }
}
