/*
 * Checks the story coach marks on a plain activity holding two 100 px buttons tagged with the step
 * keys. Showing step one must add a CoachMarkOverlay to the content view with a button over the
 * target and a skip button. A tap on that button must reach the target's own listener. Showing
 * step two reuses the same overlay and moves the hole button onto the second target over time, and
 * skip removes the overlay. The steps depend on each other and run in this order in one test.
 */
package com.obnevex.vizmato.coachmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obnevex.vizmatp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoachMarkManagerTest {

    /**
     * Counts clicks that reach the record button; it is a field so the anonymous listener can
     * change it.
     */
    private int recordClicks;

    /**
     * Places a 100 x 100 button at the given margins; its tag is set to the step key, the only
     * link the test gives between a coach-mark step and its view.
     */
    private static Button button(Activity activity, FrameLayout parent, String tag, int left, int top) {
        Button button = new Button(activity);
        button.setTag(tag);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = left;
        params.topMargin = top;
        parent.addView(button, params);
        return button;
    }

    /**
     * Looks only at direct children of the content view and returns null when no overlay is
     * attached, which the final skip check relies on.
     */
    private static CoachMarkOverlay overlayOf(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoachMarkOverlay) return (CoachMarkOverlay) content.getChildAt(i);
        }
        return null;
    }

    /** The overlay's buttons in the order it adds them: the one over the hole, then skip. */
    private static Button[] buttonsOf(CoachMarkOverlay overlay) {
        Button[] buttons = new Button[2];
        int n = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof Button) buttons[n++] = (Button) overlay.getChildAt(i);
        }
        return buttons;
    }

    /**
     * Absolute screen position, the frame in which the hole button's x and y are compared.
     */
    private static int[] screenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    @Test
    public void storyStepsHighlightTheirTargetsForwardTapsAndSkip() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        Button record = button(activity, screen, CoachMarkKeys.STORY_STEP_ONE, 20, 40);
        Button theme = button(activity, screen, CoachMarkKeys.STORY_STEP_TWO, 300, 500);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClicks++;
            }
        });
        // Runs the pending layout passes so both buttons have real positions before the overlay
        // measures its target.
        shadowOf(Looper.getMainLooper()).idle();

        CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_ONE, activity);
        CoachMarkOverlay overlay = overlayOf(activity);
        assertNotNull(overlay);
        Button[] buttons = buttonsOf(overlay);
        assertEquals(activity.getString(R.string.skip_text), buttons[1].getText().toString());
        int[] recordAt = screenLocation(record);
        // scale 1.2 grows the 100 px target by 10 px on each side
        assertEquals(recordAt[0] - 10, buttons[0].getX(), 1f);
        assertEquals(recordAt[1] - 10, buttons[0].getY(), 1f);

        // The hole button must pass the tap through to the highlighted view, so record's own
        // listener runs once.
        buttons[0].performClick();
        assertEquals(1, recordClicks);

        CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_TWO, activity);
        // Identity check: the second step moves the existing overlay instead of adding another.
        assertTrue(overlay == overlayOf(activity));
        int[] themeAt = screenLocation(theme);
        // The hole moves with an animation, so each round advances real time, SystemClock and the
        // main looper by 5 ms until the x reaches the target; 200 rounds cap the wait at about one
        // second.
        for (int i = 0; i < 200 && buttons[0].getX() != themeAt[0] - 10; i++) {
            Thread.sleep(5);
            SystemClock.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // The theme button sits at margins 300 and 500, so with the same 10 px growth the hole
        // lands 10 px up and left of its screen position.
        assertEquals(themeAt[0] - 10, buttons[0].getX(), 1f);
        assertEquals(themeAt[1] - 10, buttons[0].getY(), 1f);

        // Skip ends the story and detaches the overlay from the content view.
        buttons[1].performClick();
        assertNull(overlayOf(activity));
        controller.pause().stop().destroy();
    }
}
