package com.pelveren.lercenker.common.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves a {@link ScaleLayoutManager} list so that its current item sits exactly in the middle.
 */
public class CenterSnapHelper {

    public void snapToCenter(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only ScaleLayoutManager lists are snapped; any other layout manager is left alone.
        if (!(layoutManager instanceof ScaleLayoutManager)) {
            return;
        }
        int distance = ((ScaleLayoutManager) layoutManager).getDistanceToCurrent();
        // The distance is signed: a positive value scrolls forward and a negative one back. 0
        // means the item is already centred, so no scroll is started.
        if (distance == 0) {
            return;
        }
        if (layoutManager.canScrollVertically()) {
            recyclerView.smoothScrollBy(0, distance);
        } else {
            recyclerView.smoothScrollBy(distance, 0);
        }
    }
}
