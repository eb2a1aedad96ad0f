/*
 * Draws the image, then draws a stroke along the four inset sides in the order top, right, bottom,
 * left. The total length of the stroke is percent of 2 x (w + h), and each side takes as much of
 * the remaining length as it can.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image framed by a square outline that fills clockwise from the top left corner as the
 * percent grows.
 */
public class SquareProgressView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.GREEN);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 3 px inset is half the 6 px stroke, which keeps the line inside the view.
        float w = getWidth() - 3f, h = getHeight() - 3f;
        // Example: a 100 x 100 view at 25% has w = h = 97 and a length of 97. The top side is 94
        // long, so it is drawn whole and the remaining 3 px go down the right side.
        float length = 2 * (w + h) * percent / 100f;
        float[][] sides = {{3f, 3f, w, 3f}, {w, 3f, w, h}, {w, h, 3f, h}, {3f, h, 3f, 3f}};
        for (float[] side : sides) {
            float sideLength = Math.abs(side[2] - side[0]) + Math.abs(side[3] - side[1]);
            if (length <= 0 || sideLength <= 0) {
                break;
            }
            float part = Math.min(1f, length / sideLength);
            canvas.drawLine(side[0], side[1], side[0] + (side[2] - side[0]) * part,
                    side[1] + (side[3] - side[1]) * part, paint);
            length -= sideLength;
        }
    }
}
