/*
 * Turns touch events into direction callbacks. Attached as a view's OnTouchListener, it hands
 * every event to a GestureDetector, and the detector's onFling classifies the gesture by comparing
 * start and end coordinates against three distance and speed threshold pairs. The horizontal axis
 * is tested first, then the vertical one, unless sameTime() returns false after a horizontal hit.
 * Subclasses tune it by overriding the threshold getters and the can* and sameTime hooks, and
 * receive results through fling(FlingType).
 */
package com.galtarel.jssq.module.view.control;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galtarel.jssq.utils.CommonCode;

public abstract class NppGestureController implements View.OnTouchListener, View.OnClickListener,GestureDetector.OnGestureListener {

    public enum FlingType {
        ToLeft,
        ToRight,
        ToTop,
        ToBottom,
        /**
         * onFling never emits this value.
         */
        TO,//其它
    }

    private GestureDetector mGestureDetector;

    public NppGestureController(Activity activity) {
        mGestureDetector = new GestureDetector(activity,this);
        mGestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true is required so the detector keeps receiving the rest of the gesture and
        // can report a fling at all.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean horizontal = false;

        float h1 = e1.getX();
        float h2 = e2.getX();

        float v1 = e1.getY();
        float v2 = e2.getY();

        // When disabled, the fling is ignored before any threshold test.
        if (!canFling()) {
            return false;
        }

        if (canHorizontalFling()) {
            if (uptoGrade(Math.abs(h1 - h2), Math.abs(velocityX))) {
                horizontal = true;
                // Equal x positions match neither branch, so horizontal is set to true even though
                // no callback fires.
                if (h1 > h2) {
                    rightToLeft();/*right_to_left*/
                    fling(FlingType.ToLeft);
                } else if (h1 < h2) {
                    leftToRight();/*left_to_right*/
                    fling(FlingType.ToRight);
                }
            }
        }

        // With the default sameTime() of true, one diagonal fling can report both a horizontal and
        // a vertical direction.
        if (horizontal && !sameTime()) {//水平时竖直不计算在内
            return false;
        }
        if (canVerticalFling()) {
            if (uptoGrade(Math.abs(v1 - v2), Math.abs(velocityY))) {
                // Screen y grows downward, so a larger start y means the finger moved up.
                if (v1 > v2) {
                    bottomToTop();/*bottom_to_top*/
                    fling(FlingType.ToTop);
                } else if (v1 < v2) {
                    topToBottom();/*top_to_bottom*/
                    fling(FlingType.ToBottom);
                }
            }
        }
        // Returns false even when a direction was dispatched, so the fling is never reported as
        // consumed.
        return false;
    }

    /**
     * Example with the defaults, velocities in pixels per second: 150 px at 700 passes the second
     * clause (speed at least 600, distance at least 100); 250 px at 350 passes the third (at least
     * 200 and 300); 150 px at 400 fails all three.
     */
    private boolean uptoGrade(float distance, float speed) {
        //距离足够长、速度稍慢的情况
        return (distance >= getFlingMaxDistance() && speed >= getFlingMinSpeed())
                //速度足够快、距离稍近的情况
                || (speed >= getFlingMaxSpeed() && distance >= getFlingMinDistance())
                || (distance >= getFlingMixDistance() && speed >= getFlingMixSpeed());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }



    //距离足够长时的最小距离
    protected float getFlingMaxDistance(){
        return 600F;
    }

    //速度足够快时的最小速度
    protected float getFlingMaxSpeed(){
        return 600F;
    }

    //速度足够快时接受的最小距离
    protected float getFlingMinDistance(){
        return 100F;
    }

    //距离足够长时接受的最小速度
    protected float getFlingMinSpeed(){
        return 100F;
    }

    //混合计算的距离和速度最小值
    protected float getFlingMixDistance(){
        // The mixed pair comes from CommonCode, 200 for distance and 300 for speed.
        return CommonCode.DefaultFlingMinDistance;
    }

    protected float getFlingMixSpeed(){
        return CommonCode.DefaultFlingMinSpeed;
    }

    protected boolean canFling(){
        return true;
    }

    @Deprecated
    protected void rightToLeft() {

    }

    @Deprecated
    protected  void leftToRight() {

    }

    @Deprecated
    protected  void bottomToTop() {

    }

    @Deprecated
    protected  void topToBottom() {

    }

    protected boolean sameTime() {
        //水平滑动后是否仍计算竖直滑动
        return true;

    }

    protected boolean canVerticalFling() {
        return true;
    }

    protected boolean canHorizontalFling() {
        return true;
    }

    /**
     * Receives each detected direction; the default does nothing.
     */
    protected void fling(FlingType type) {

    }

}
