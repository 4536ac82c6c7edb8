/*
 * Decides in onInterceptTouchEvent whether the list should take the touch from its children. Each
 * down records the start point of the pointer that went down last. On later moves, before a drag
 * has begun, it intercepts only when that pointer has moved past the touch slop along an axis the
 * layout manager scrolls, and further along that axis than across it. Every other case is left to
 * RecyclerView.
 */
package com.galtarel.jssq.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A RecyclerView that takes over a touch only when it moves along the list's own scroll
 * direction, so a horizontal strip inside a vertical parent (or the reverse) leaves the other
 * direction to its children and parent.
 */
public class BetterRecyclerView extends RecyclerView {
    /**
     * Id of the tracked pointer, or -1 before any down.
     */
    private int scrollPointerId = -1;
    private int initialTouchX, initialTouchY;
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int index = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds to the nearest pixel.
                initialTouchX = (int) (e.getX() + 0.5f);
                initialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger becomes the tracked pointer, and its position is the new start
                // point.
                scrollPointerId = e.getPointerId(index);
                initialTouchX = (int) (e.getX(index) + 0.5f);
                initialTouchY = (int) (e.getY(index) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = e.findPointerIndex(scrollPointerId);
                // The tracked pointer is no longer in the event, so the touch stays with the
                // children.
                if (pointerIndex < 0) {
                    return false;
                }
                // Once dragging has begun, RecyclerView handles the rest of the scroll itself.
                if (getScrollState() != SCROLL_STATE_DRAGGING && getLayoutManager() != null) {
                    int dx = (int) (e.getX(pointerIndex) + 0.5f) - initialTouchX;
                    int dy = (int) (e.getY(pointerIndex) + 0.5f) - initialTouchY;
                    boolean horizontal = getLayoutManager().canScrollHorizontally();
                    boolean vertical = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // Example: a vertical list with dx 30, dy 10 and slop 8 fails the vertical
                    // test, because dy is not larger than dx, so a horizontal child keeps the
                    // touch.
                    if (horizontal && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    if (vertical && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        startScroll = true;
                    }
                    // super is asked only when an axis test passed.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }
            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
