package com.pelveren.lercenker.common.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal spacing for a row of items: space between neighbours, and rightSpace after the last
 * item so the end of the row can be scrolled fully into view.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int rightSpace;

    public SpacesItemDecoration(int space, int rightSpace) {
        this.space = space;
        this.rightSpace = rightSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only items after the first get left space, so neighbours sit space apart and the row
        // starts flush.
        outRect.left = position > 0 ? space : 0;
        // Only the last item gets rightSpace.
        outRect.right = position == state.getItemCount() - 1 ? rightSpace : 0;
    }
}
