/*
 * Turns horizontal flings on a view into onSwipeLeft and onSwipeRight calls. Set as a view's touch
 * listener, it passes every event to its own GestureDetector, which calls back onFling on this
 * same object. Subclasses override the two no-op swipe methods, and the thresholds can be changed
 * through the setters.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels between the down and up events.
     */
    private int minDistance = 100;
    /**
     * Minimum horizontal fling speed in pixels per second.
     */
    private int minVelocity = 200;

    private GestureDetector gestureDetector;

    public SwipeGestureListener(Context context){
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Example: down at x=400 and up at x=250 with velocityX -500 gives 150 > 100 and 500 > 200, so
     * this is a left swipe. Vertical travel is never checked.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {

        // e1: 第1个ACTION_DOWN MotionEvent
        // e2: 最后一个ACTION_MOVE MotionEvent
        // velocityX: X轴上的移动速度, 像素/秒
        // velocityY: Y轴上的移动速度, 像素/秒

        // 左滑
        if(e1.getX() - e2.getX() > minDistance && Math.abs(velocityX) > minVelocity){
            onSwipeLeft();
        }

        // 右滑
        if(e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity){
            onSwipeRight();
        }

        // The swipe return values are discarded, and the fling is reported as not handled.
        return false;
    }

    public boolean onSwipeLeft(){
        // Left Swipe
        return false;
    }

    public boolean onSwipeRight(){
        // Right Swipe
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // launch touchEvent to GestureDetector
        gestureDetector.onTouchEvent(event);

        // 不消费事件，继续传递
        return false;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public int getMinVelocity() {
        return minVelocity;
    }

    public void setMinVelocity(int minVelocity) {
        this.minVelocity = minVelocity;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * onTouch feeds whatever detector is set here. It calls back into this object only if it was
     * built with it as its listener.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
