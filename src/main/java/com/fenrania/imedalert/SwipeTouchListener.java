/*
 * Touch listener that feeds events to a GestureDetector and classifies flings into four
 * directions. onTouch resets swipeDirection to NONE on every event. onFling records the list
 * position where the fling started in swipeId, sets the direction and calls the matching onSwipe
 * hook for subclasses to override. The hook's return value becomes the detector's result. A fling
 * that is too short or too slow leaves the direction NONE and swipeId -1.
 */
package com.fenrania.imedalert;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * -1 when no swipe is recorded. It is also -1 when the fling starts outside any row, since
     * pointToPosition returns -1 there.
     */
    public int swipeId = -1;
    public SwipeDirection swipeDirection = SwipeDirection.NONE;

    private final GestureDetector gestureDetector;
    private final ListView listView;

    public SwipeTouchListener(Context ctx, ListView listView) {
        this.listView = listView;
        this.gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The reset happens before each event is handled, so a direction set during a fling stays
        // readable only until the next touch event.
        swipeDirection = SwipeDirection.NONE;
        return gestureDetector.onTouchEvent(event);
    }

    public enum SwipeDirection {
        NONE,
        UP,
        DOWN,
        RIGHT,
        LEFT
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels and velocities in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                swipeId = listView.pointToPosition((int)e1.getX(), (int)e1.getY());
                // The larger axis wins. For example, diffX 150 and diffY -40 make a horizontal
                // fling, and with velocityX 500 it becomes RIGHT.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // side-2-side
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            // right
                            swipeDirection = SwipeDirection.RIGHT;
                            result = onSwipeRight();
                        } else {
                            // left
                            swipeDirection = SwipeDirection.LEFT;
                            result = onSwipeLeft();
                        }
                    }
                } else {
                    // up-2-down
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            // bottom
                            swipeDirection = SwipeDirection.DOWN;
                            result = onSwipeBottom();
                        } else {
                            // top
                            swipeDirection = SwipeDirection.UP;
                            result = onSwipeTop();
                        }
                    }

                }
                if (SwipeDirection.NONE == swipeDirection) {
                    swipeId = -1;
                }
            } catch (Exception exception) {
                // After an exception, the fling is reported as not handled, and swipeId keeps
                // whatever it was set to before the exception.
                exception.printStackTrace();
            }
            return result;
        }

    }


    /**
     * Each default hook returns false, so a fling is not consumed unless a subclass overrides the
     * hook.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }
}
