/*
 * Lets FrameLayout lay out the children, then moves the last one, when there are at least two,
 * just past the right edge and reveals it by scrolling the whole view sideways.
 * onInterceptTouchEvent takes a gesture once it moves past the touch slop; onTouchEvent follows
 * the finger and snaps open or shut on release. getScrollX() is the only open state: 0 is closed
 * and the menu width is fully open.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose last child is a menu (the delete button) kept off the row's right edge; a left
 * swipe slides the row over to reveal it. The other children fill the row as in a FrameLayout.
 * While in edit mode the row does not swipe.
 */
public class SwipeItemLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private int downScrollX;
    private boolean dragging;
    private boolean edit;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * With a single child there is no menu, menuWidth() is 0, and a swipe cannot scroll the row.
     */
    private View menu() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = menu();
        if (menu != null) {
            int width = right - left;
            // Placed from x = width to width + menu width, outside the visible area until the view
            // scrolls.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), bottom - top);
        }
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        close();
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (edit) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops the parent list from taking over the gesture once the finger has moved
                    // sideways past the slop.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // True hands this and the later events of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (edit) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                // Claiming the down is what lets the later moves of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A leftward finger raises the scroll: opened from 0, a 150 px leftward drag gives
                // 150, clamped to 0..menu width.
                int x = downScrollX + (int) (downX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) <= touchSlop) {
                    performClick();
                }
                // Snaps to whichever end is nearer: with a 200 px menu, 150 opens it fully and 90
                // closes it.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
