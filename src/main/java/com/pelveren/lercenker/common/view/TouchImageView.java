/*
 * Keeps one matrix that starts as the fit-to-view transform from resetZoom. It then takes zoom
 * steps around the gesture focus and single-finger pans. zoom tracks the scale relative to the fit
 * and is held between 1 and MAX_ZOOM. Every change ends in applyMatrix, which moves the image back
 * into place and recomputes canScrollLeft and canScrollRight. A new drawable or a size change
 * resets the zoom.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image fitted to the view that zooms with two fingers (up to 4x) and pans with one while
 * zoomed. canScrollLeft / canScrollRight tell whether a swipe that way would still pan the image.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    /**
     * True when the image reaches past the right edge, so a leftward swipe would still pan it.
     */
    public boolean canScrollLeft;
    public boolean canScrollRight;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    /**
     * Previous pointer position; each pan moves the image by the difference from it.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so zoom stays within [1, 4]: at zoom 3.5, a raw factor of
                // 1.5 becomes 4 / 3.5, about 1.14.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Back to the whole image fitted in the view.
     */
    public void resetZoom() {
        zoom = 1f;
        Drawable drawable = getDrawable();
        // Without a drawable, or before layout, the matrix is left as identity.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imageMatrix.reset();
        } else {
            imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when a move is handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated even when no pan happens, so a later pan starts from where the finger is
                // now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Keeps the image on screen: centred along a side it does not fill, edge to edge along a side
     * it overfills.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageMatrix.mapRect(rect);
            imageMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
            // The bounds are mapped again after the correction, so the flags reflect the final
            // position.
            imageMatrix.mapRect(rect, new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            // The 0.5 px margin ignores rounding error at the edges.
            canScrollLeft = rect.right > getWidth() + 0.5f;
            canScrollRight = rect.left < -0.5f;
        } else {
            canScrollLeft = false;
            canScrollRight = false;
        }
        setImageMatrix(imageMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Example: an image 600 wide starting at 100 in a 1000 px view gets (1000 - 600) / 2 -
            // 100 = 100, and then spans 200 to 800.
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            // An overfilling image with a gap before it moves back to 0; one with a gap after it
            // is aligned to the end.
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
