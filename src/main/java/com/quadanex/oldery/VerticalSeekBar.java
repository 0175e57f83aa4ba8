/*
 * Reuses SeekBar's horizontal layout and drawing by swapping width and height in the measure and
 * size callbacks and rotating the canvas a quarter turn. Touch handling is replaced with its own
 * mapping from a touch's y position to progress. The listener is kept in a field because this
 * custom touch code has to call the start and stop callbacks itself. Progress changes still reach
 * the listener through setProgress in the superclass.
 */
package com.quadanex.oldery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically, its maximum at the top. A drag still reports
 * onStartTrackingTouch and onStopTrackingTouch to the listener.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * A second reference to the listener, kept in step with the superclass's copy by the override
     * below.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the height as the width makes the superclass lay out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with the specs swapped, so the result is swapped back to get the
        // rotated footprint.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree rotation the content would be drawn above the view. Shifting by
        // minus the height brings it back into bounds, with the minimum at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Returning true for every action while enabled keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void setProgressFromY(float y) {
        // Before layout the height is zero, and dividing by it would give a meaningless progress,
        // so touches are ignored until the view is measured.
        if (getHeight() > 0) {
            // Example: with max 100, height 400 and y 100, progress is 100 - 25 = 75. y at 0 gives
            // max, and y at the height gives 0. A drag past either edge produces values that
            // setProgress clamps to 0..max.
            setProgress(getMax() - (int) (getMax() * y / getHeight()));
            // Re-running the size callback makes the superclass recompute its thumb position for
            // the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
