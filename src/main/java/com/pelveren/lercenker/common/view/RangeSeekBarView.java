/*
 * Maps times in milliseconds linearly onto the view width between absoluteMin and absoluteMax, and
 * keeps the selection in selectedMin and selectedMax. A touch down picks the nearer thumb if it is
 * close enough, and each move drags that thumb within its limits. Up or cancel makes a last move,
 * reports ACTION_UP and releases the thumb. The setters change values without clamping or
 * notifying.
 */
package com.pelveren.lercenker.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelveren.lercenker.common.util.DensityUtils;

import java.util.Locale;

/**
 * Two-thumb bar laid over the trim screen's thumbnail strip. It selects [min, max] inside
 * [absoluteMin, absoluteMax] (ms, relative to the visible strip), keeps the thumbs at least
 * minShootTime apart, and reports each change with the touch action. updateRange only sets the
 * times shown at the two ends of the selection.
 */
public class RangeSeekBarView extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin,
                            Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    /**
     * Used only for the two labels; nothing ties them to the selected values.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Zero until set, which lets the thumbs meet.
     */
    private long minShootTime;
    /**
     * When false, the listener hears only once per gesture, at its end.
     */
    private boolean notifyWhileDragging;
    /**
     * Null between gestures; onTouchEvent then declines every event except a down.
     */
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private final int barHeight;

    public RangeSeekBarView(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
        // The thumb width also sets the touch radius (twice the width) and the frame thickness (a
        // quarter of it).
        thumbWidth = DensityUtils.dp2px(context, 10);
        barHeight = DensityUtils.dp2px(context, 56);
        paint.setTextSize(DensityUtils.sp2px(context, 10));
    }

    public void setSelectedMinValue(long value) {
        selectedMin = value;
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = value;
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void updateRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public void setMinShootTime(long minShootTime) {
        this.minShootTime = minShootTime;
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken as offered; the height is 56dp unless the parent's spec limits it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(barHeight, heightMeasureSpec));
    }

    private float valueToX(long value) {
        // Kept at least 1 so equal bounds do not divide by zero. Example: bounds 0 to 10000 on a
        // 1000 px view put 2500 ms at x 250.
        long span = Math.max(1, absoluteMax - absoluteMin);
        return (float) (value - absoluteMin) / span * getWidth();
    }

    private long xToValue(float x) {
        // The ratio is clamped to [0, 1], so dragging past an edge yields a bound rather than a
        // value outside the range.
        float ratio = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        return absoluteMin + Math.round(ratio * (absoluteMax - absoluteMin));
    }

    private Thumb thumbAt(float x) {
        float minDistance = Math.abs(x - valueToX(selectedMin));
        float maxDistance = Math.abs(x - valueToX(selectedMax));
        // With a thumb width of 28 px, a touch more than 56 px from both thumbs picks neither.
        if (Math.min(minDistance, maxDistance) > thumbWidth * 2) {
            return null;
        }
        // At equal distance, as when both thumbs sit on one value, MAX is chosen.
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void moveThumb(float x) {
        long value = xToValue(x);
        if (pressedThumb == Thumb.MIN) {
            // Example: selectedMax 8000 and minShootTime 3000 stop MIN at 5000 even with the
            // finger at 6000. absoluteMin is applied last, so it wins over the gap.
            selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - minShootTime));
        } else {
            selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + minShootTime));
        }
        invalidate();
    }

    private void notifyChange(int action) {
        if (listener != null) {
            listener.onRangeChanged(this, selectedMin, selectedMax, action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedThumb = thumbAt(event.getX());
            if (pressedThumb == null) {
                // Returning false for a miss leaves the gesture to other views.
                return false;
            }
            setPressed(true);
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (pressedThumb == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moveThumb(event.getX());
            if (notifyWhileDragging) {
                notifyChange(action);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            moveThumb(event.getX());
            // Cancel is reported as ACTION_UP too, so a drag that ends either way reports
            // ACTION_UP once.
            notifyChange(MotionEvent.ACTION_UP);
            pressedThumb = null;
            setPressed(false);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        int height = getHeight();
        // dimmed outside the selection
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, height, paint);
        canvas.drawRect(right, 0, getWidth(), height, paint);
        // frame and thumbs
        paint.setColor(Color.WHITE);
        // The top and bottom edges are a quarter of the thumb width thick; the thumbs are drawn
        // inside the selection's edges.
        canvas.drawRect(left, 0, right, thumbWidth / 4f, paint);
        canvas.drawRect(left, height - thumbWidth / 4f, right, height, paint);
        canvas.drawRect(left, 0, left + thumbWidth, height, paint);
        canvas.drawRect(right - thumbWidth, 0, right, height, paint);
        // times at the two ends of the selection
        paint.setColor(Color.YELLOW);
        canvas.drawText(formatSeconds(rangeStart), left + thumbWidth, paint.getTextSize(), paint);
        String end = formatSeconds(rangeEnd);
        // Measuring the text right-aligns the end label against the inner side of the MAX thumb.
        canvas.drawText(end, right - thumbWidth - paint.measureText(end), paint.getTextSize(), paint);
    }

    private static String formatSeconds(long ms) {
        // Locale.US fixes the decimal point: 1530 ms gives 1.5s.
        return String.format(Locale.US, "%.1fs", ms / 1000f);
    }
}
