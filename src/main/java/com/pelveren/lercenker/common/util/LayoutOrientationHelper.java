/*
 * Reads a RecyclerView LayoutManager's measurements along one chosen axis, so layout code can ask
 * for start, end, size and padding without branching on direction. createOrientationHelper picks
 * one of two anonymous subclasses. The horizontal one reads left, right and width; the vertical
 * one reads top, bottom and height. Each also has "Other" methods that answer for the cross axis.
 * Every query reads live from layoutManager. recordOffset and getOffsetDelta work as a pair: one
 * snapshots the usable space, the other later reports how much that space changed.
 */
package com.pelveren.lercenker.common.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutOrientationHelper {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public static final int VERTICAL = RecyclerView.VERTICAL;

    /**
     * Marks that recordOffset has not been called yet.
     */
    private static final int UNSET = Integer.MIN_VALUE;

    protected final RecyclerView.LayoutManager layoutManager;

    /**
     * Scratch rectangle reused by every transformed-bounds call, so after a call it holds only the
     * last view's box.
     */
    final Rect tempRect = new Rect();

    private int savedOffset = UNSET;

    /**
     * Private, so instances come only from the factory methods below.
     */
    private LayoutOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract int getTotalSpace();

    public abstract int getStartPadding();

    public abstract int getEndPadding();

    /**
     * Position of the end edge inside the end padding, for example width minus right padding.
     */
    public abstract int getEndAfterPadding();

    /**
     * Size along the axis, including item decorations and both margins.
     */
    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    /**
     * Start edge placed outside the start margin, so the span from start to end equals
     * getDecoratedMeasurement.
     */
    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    /**
     * Bounds after the view's matrix transforms, with decoration insets but without margins.
     */
    public abstract int getTransformedStart(View view);

    public abstract int getTransformedEnd(View view);

    public abstract int getSpaceWithoutPadding();

    public abstract int getOtherSpace();

    /**
     * MeasureSpec mode of the axis's dimension.
     */
    public abstract int getMode();

    public abstract int getOtherMode();

    /**
     * Only HORIZONTAL (0) and VERTICAL (1) are accepted. Any other value throws.
     */
    public static LayoutOrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        switch (orientation) {
            case HORIZONTAL:
                return createHorizontal(layoutManager);
            case VERTICAL:
                return createVertical(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    public static LayoutOrientationHelper createHorizontal(RecyclerView.LayoutManager layoutManager) {
        return new LayoutOrientationHelper(layoutManager) {
            @Override
            public int getTotalSpace() {
                return layoutManager.getWidth();
            }

            @Override
            public int getEndAfterPadding() {
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
            }

            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Example: a decorated measured width of 100 with left and right margins of 8 and
                // 12 gives 120.
                return layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedRight(view) + lp.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedLeft(view) - lp.leftMargin;
            }

            @Override
            public int getTransformedEnd(View view) {
                // Fills the shared tempRect and reads a single side of it.
                layoutManager.getTransformedBoundingBox(view, true, tempRect);
                return tempRect.right;
            }

            @Override
            public int getTransformedStart(View view) {
                layoutManager.getTransformedBoundingBox(view, true, tempRect);
                return tempRect.left;
            }

            @Override
            public int getSpaceWithoutPadding() {
                // Example: width 1080 with padding 16 on each side gives 1048.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

            @Override
            public int getOtherSpace() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getEndPadding() {
                return layoutManager.getPaddingRight();
            }

            @Override
            public int getMode() {
                return layoutManager.getWidthMode();
            }

            @Override
            public int getOtherMode() {
                return layoutManager.getHeightMode();
            }
        };
    }

    /**
     * Mirrors createHorizontal, with top, bottom and height taking the place of left, right and
     * width.
     */
    public static LayoutOrientationHelper createVertical(RecyclerView.LayoutManager layoutManager) {
        return new LayoutOrientationHelper(layoutManager) {
            @Override
            public int getTotalSpace() {
                return layoutManager.getHeight();
            }

            @Override
            public int getEndAfterPadding() {
                return layoutManager.getHeight() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The main-axis measurement here is height; width becomes the "Other" measurement.
                return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedBottom(view) + lp.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedTop(view) - lp.topMargin;
            }

            @Override
            public int getTransformedEnd(View view) {
                layoutManager.getTransformedBoundingBox(view, true, tempRect);
                return tempRect.bottom;
            }

            @Override
            public int getTransformedStart(View view) {
                layoutManager.getTransformedBoundingBox(view, true, tempRect);
                return tempRect.top;
            }

            @Override
            public int getSpaceWithoutPadding() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getOtherSpace() {
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

            @Override
            public int getEndPadding() {
                return layoutManager.getPaddingBottom();
            }

            @Override
            public int getMode() {
                return layoutManager.getHeightMode();
            }

            @Override
            public int getOtherMode() {
                return layoutManager.getWidthMode();
            }
        };
    }

    public void recordOffset() {
        // Snapshots the current usable space for a later getOffsetDelta.
        savedOffset = getSpaceWithoutPadding();
    }

    public int getOffsetDelta() {
        // Before any recordOffset this returns 0, instead of subtracting the sentinel, which would
        // overflow.
        if (UNSET == savedOffset) {
            return 0;
        }
        // Example: recorded 1048, now 1000, gives -48.
        return getSpaceWithoutPadding() - savedOffset;
    }
}
