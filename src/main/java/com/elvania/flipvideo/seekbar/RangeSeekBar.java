/*
 * Draws a horizontal track with two draggable thumbs and keeps the selection as doubles in
 * absolute units, converting to and from screen x through the padded width. On ACTION_DOWN it
 * picks a thumb, and each ACTION_MOVE moves that thumb while keeping selectedMin no greater than
 * selectedMax. Each move reports the new values to the listener with fromUser true. The
 * programmatic setters clamp and redraw but do not notify. Values handed out are rounded and boxed
 * as Integer.
 */
package com.elvania.flipvideo.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over absoluteMin..absoluteMax with two thumbs that select a range. Dragging a thumb moves
 * that end of the selection and tells the listener.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Thumb ids for pressedThumb; 0 means no thumb is held.
     */
    private static final int MIN_THUMB = 1, MAX_THUMB = 2;

    protected final T absoluteMin, absoluteMax;
    /**
     * Kept as doubles so a drag between whole units keeps its exact position; only
     * getSelectedMinValue and getSelectedMaxValue round.
     */
    protected double selectedMin, selectedMax;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * thumbRadius is 12 dp converted to pixels, and padding is 1.5 radii at each end so a thumb at
     * either extreme stays inside the view. At density 1 that gives radius 12 px and padding 18
     * px.
     */
    protected final float thumbRadius, padding;
    private int pressedThumb;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // The selection starts as the whole range.
        selectedMin = absoluteMin.doubleValue();
        selectedMax = absoluteMax.doubleValue();
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        padding = thumbRadius * 1.5f;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean fromUser);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to absoluteMin..absoluteMax only; the other thumb's value is not consulted here.
        selectedMin = clamp(value.doubleValue());
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value.doubleValue());
        invalidate();
    }

    private double clamp(double value) {
        return Math.max(absoluteMin.doubleValue(), Math.min(absoluteMax.doubleValue(), value));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Rounds half up and always boxes an Integer, so 1499.5 gives 1500.
        return (T) Integer.valueOf((int) Math.round(value));
    }

    protected float valueToScreen(double value) {
        double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // A zero-length range maps every value to the left padding instead of dividing by zero.
        double normalized = range == 0 ? 0 : (value - absoluteMin.doubleValue()) / range;
        // Example: width 1036, padding 18, range 0..3000 and value 1500 give 18 + 0.5 × 1000 =
        // 518.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToValue(float x) {
        double width = getWidth() - 2 * padding;
        // x is clamped into the track, so dragging past either end pins the value to absoluteMin
        // or absoluteMax. A track of zero or negative width yields absoluteMin.
        double normalized = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - padding) / width));
        // Inverse of valueToScreen: with the same numbers, x 518 gives (518 − 18) / 1000 × 3000 =
        // 1500.
        return absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the view asks for 200 px. The height is always four thumb
        // radii, twice a thumb's diameter.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (4 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // Drawing order matters: the grey full track, then the selected segment over it, then both
        // thumbs on top.
        canvas.drawLine(padding, centerY, getWidth() - padding, centerY, paint);
        paint.setColor(Color.rgb(216, 27, 96));
        canvas.drawLine(valueToScreen(selectedMin), centerY, valueToScreen(selectedMax), centerY, paint);
        paint.setColor(pressedThumb == MIN_THUMB ? Color.DKGRAY : Color.rgb(63, 81, 181));
        canvas.drawCircle(valueToScreen(selectedMin), centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.DKGRAY : Color.rgb(63, 81, 181));
        canvas.drawCircle(valueToScreen(selectedMax), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Horizontal distances only; the y of the press is not checked.
                float toMin = Math.abs(event.getX() - valueToScreen(selectedMin));
                float toMax = Math.abs(event.getX() - valueToScreen(selectedMax));
                // A press more than two radii from both thumbs is not claimed, so the event is
                // left to the parent.
                if (Math.min(toMin, toMax) > 2 * thumbRadius)
                    return false;
                // The nearer thumb is taken; on a tie the one the finger is on the outer side of.
                pressedThumb = toMin < toMax || (toMin == toMax && event.getX() < valueToScreen(selectedMin)) ? MIN_THUMB : MAX_THUMB;
                // Once a thumb is held, this stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each thumb stops at the other, so the selection never inverts during a drag.
                // Moves with no thumb pressed are refused.
                if (pressedThumb == MIN_THUMB)
                    selectedMin = Math.min(screenToValue(event.getX()), selectedMax);
                else if (pressedThumb == MAX_THUMB)
                    selectedMax = Math.max(screenToValue(event.getX()), selectedMin);
                else
                    return false;
                invalidate();
                // The listener hears only drag moves; setSelectedMinValue and setSelectedMaxValue
                // do not call it.
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pressed thumb restores the normal thumb colour and makes further
                // moves return false until the next press.
                pressedThumb = 0;
                invalidate();
                return true;
        }
        return false;
    }
}
