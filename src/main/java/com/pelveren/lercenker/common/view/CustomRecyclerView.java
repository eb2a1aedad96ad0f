/*
 * Keeps vertical drags inside this list while it can still scroll, and hands other gestures to the
 * parent. On a press it records the start point and stops the parent from intercepting. Each move
 * then compares the total horizontal and vertical travel from that point to decide whether the
 * parent may take over, and release or cancel lets the parent intercept again. A private helper
 * searches a view tree for a shown view under a point that carries a given tag.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    private int downX;
    private int downY;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Blocking at the press keeps an enclosing scroller from taking the gesture before
                // the first move is judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getX();
                int nowY = (int) event.getY();
                int diffX = nowX - downX;
                int diffY = nowY - downY;
                // Equal travel goes to the vertical branch, so an exact diagonal stays with the
                // list whenever the list can scroll.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // downY - nowY gives the scroll direction: a press at y=300 dragged to y=250
                    // gives 50, which asks whether the list can scroll further down; at the bottom
                    // edge that is false, so the parent may intercept.
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(downY - nowY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Walks children from the last index, the one drawn on top, and returns true at the first
     * shown view under the point whose tag's string equals tag. It descends into any ViewGroup
     * that contains the point and stops at the first match; x and y must be in the coordinate
     * space getGlobalVisibleRect reports.
     */
    private boolean findTaggedView(ViewGroup parent, String tag, int x, int y) {
        int count = parent.getChildCount();
        // 是否在子ViewGroup中找到目标
        boolean found = false;
        // 按Z轴高度从高到低寻找被坐标包含的view
        for (int i = count - 1; i >= 0; i--) {
            View v = parent.getChildAt(i);
            if (v.isShown()) {
                boolean inside = isPointInView(x, y, v);
                // 如果坐标落在该元素内且其tag与目标一致，返回true
                if (inside && v.getTag() != null && tag.equals(v.getTag().toString())) {
                    return true;
                }
                // 如果坐标包含的是一个ViewGroup, 在这个group中寻找
                if (v instanceof ViewGroup && inside) {
                    found = findTaggedView((ViewGroup) v, tag, x, y);
                    if (found) break;
                }
            }
        }
        return found;
    }

    /**
     * 触点是否包含在view对应的矩形内
     */
    private boolean isPointInView(int x, int y, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(x, y);
    }
}
