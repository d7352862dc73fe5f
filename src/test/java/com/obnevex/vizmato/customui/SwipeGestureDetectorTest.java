/*
 * Checks that SwipeGestureDetector, used as a view's touch listener, turns synthetic drags into
 * the matching swipe override and a motionless press into singleTap. Each override appends a word
 * to one log, and the test compares the log after five gestures.
 */
package com.obnevex.vizmato.customui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeGestureDetectorTest {

    /**
     * Records the overrides in call order, each word followed by a space.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Sends one gesture: a down, four evenly spaced moves 10 ms apart, and an up at 50 ms, all
     * with the same down time. For example, step 2 of the first drag gives f = 0.5 and the point
     * (205, 350).
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float f = step / 4f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void swipesAndTapReachTheOverrides() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnTouchListener(new SwipeGestureDetector(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSwipeRight() {
                calls.append("right ");
            }

            @Override
            public void onSwipeLeft() {
                calls.append("left ");
            }

            @Override
            public void onSwipeTop() {
                calls.append("top ");
            }

            @Override
            public void onSwipeBottom() {
                calls.append("bottom ");
            }

            @Override
            public void singleTap() {
                calls.append("tap ");
            }
        });
        // A 500 px upward drag with 10 px of sideways drift must count as a top swipe; the next
        // drag is its reverse.
        drag(view, 200, 600, 210, 100);
        drag(view, 200, 100, 190, 600);
        // Horizontal drags of 500 px with 10 px vertical drift, first to the right, then to the
        // left.
        drag(view, 100, 300, 600, 310);
        drag(view, 600, 300, 100, 290);
        // No movement at all must be reported as a tap, not a swipe.
        drag(view, 300, 300, 300, 300);
        assertEquals("top bottom right left tap ", calls.toString());
    }
}
