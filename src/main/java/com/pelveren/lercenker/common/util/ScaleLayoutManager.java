/*
 * Lays items out along one axis from a single scroll offset. Item i is centred at i times interval
 * minus offset from the middle of the padded area, where interval is item 0's measured size plus
 * itemSpace, so every item is treated as that size. Each layout pass and each scroll scraps all
 * children and re-adds only the items that overlap the view, scaling each by its distance from the
 * middle. scrollToPosition only records a position, which the next onLayoutChildren turns into an
 * offset. getDistanceToCurrent lets a snap helper finish a scroll on an item.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel layout for the preview's work-mode list: the items sit in one column (or row), the one
 * nearest the middle is the current item and is drawn at full size, the others shrink with their
 * distance from the middle. The axis work goes through {@link LayoutOrientationHelper}.
 */
public class ScaleLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Scale of any item one interval or more from the middle; nearer items scale linearly up to 1.
     */
    private static final float MIN_SCALE = 0.7f;

    private final int itemSpace;
    private final int orientation;
    private final LayoutOrientationHelper orientationHelper;
    /** Scrolled distance along the axis; 0 centres the first item. */
    private int offset;
    /**
     * Measured from item 0 on every layout; zero until the first layout.
     */
    private int itemSize;
    /**
     * Set by scrollToPosition and consumed by the next onLayoutChildren.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    private boolean scrollEnabled = true;

    public ScaleLayoutManager(Context context, int itemSpace, int orientation) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.orientationHelper = LayoutOrientationHelper.createOrientationHelper(this, orientation);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * The position of the item nearest the middle.
     */
    public int getCurrentPosition() {
        // Guards the division before the first layout, when interval can still be 0.
        if (getItemCount() == 0 || interval() == 0) {
            return 0;
        }
        // Example: itemSize 100 and itemSpace 20 give an interval of 120. An offset of 170 gives
        // 1.42, which rounds to item 1.
        return Math.max(0, Math.min(getItemCount() - 1, Math.round(offset / (float) interval())));
    }

    /**
     * How far to scroll to put the current item exactly in the middle.
     */
    public int getDistanceToCurrent() {
        // In that example 1 x 120 - 170 = -50, so scrolling back by 50 centres item 1.
        return getCurrentPosition() * interval() - offset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && orientation == LayoutOrientationHelper.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && orientation == LayoutOrientationHelper.HORIZONTAL;
    }

    /**
     * Positions outside the list are ignored.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        // The offset is set during layout, because itemSize may not be known yet.
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemSize = orientationHelper.getDecoratedMeasurement(first);
        detachAndScrapView(first, recycler);

        // The count is checked again because items may have changed since scrollToPosition was
        // called.
        if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < state.getItemCount()) {
            offset = pendingPosition * interval();
        }
        pendingPosition = RecyclerView.NO_POSITION;
        // Keeps the offset between 0 and the last item's position, for example after items were
        // removed.
        offset = clamp(offset, state.getItemCount());
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == LayoutOrientationHelper.VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == LayoutOrientationHelper.HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int target = clamp(offset + delta, state.getItemCount());
        // At either end the clamp makes consumed smaller than delta. RecyclerView takes the
        // returned amount as the distance actually scrolled.
        int consumed = target - offset;
        offset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state.getItemCount());
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        int middle = orientationHelper.getStartPadding() + orientationHelper.getSpaceWithoutPadding() / 2;
        for (int i = 0; i < count; i++) {
            int distance = i * interval() - offset;
            int start = middle + distance - itemSize / 2;
            // Items wholly outside the view are skipped, but every index is visited on each pass.
            if (start + itemSize < 0 || start > orientationHelper.getTotalSpace()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int other = orientationHelper.getDecoratedMeasurementInOther(view);
            if (orientation == LayoutOrientationHelper.VERTICAL) {
                int left = getPaddingLeft() + (orientationHelper.getOtherSpace() - other) / 2;
                layoutDecoratedWithMargins(view, left, start, left + other, start + itemSize);
            } else {
                int top = getPaddingTop() + (orientationHelper.getOtherSpace() - other) / 2;
                layoutDecoratedWithMargins(view, start, top, start + itemSize, top + other);
            }
            // With an interval of 120, an item 50 away gets 1 - 0.3 x 50/120 = 0.875.
            float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(distance) / (float) interval());
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // The scrap list is copied because recycling changes it. Views scrapped earlier and not
        // re-added here are recycled.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private int interval() {
        return itemSize + itemSpace;
    }

    private int clamp(int value, int count) {
        return Math.max(0, Math.min(value, (count - 1) * interval()));
    }
}
