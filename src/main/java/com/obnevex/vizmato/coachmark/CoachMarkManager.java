/*
 * Shows the story coach marks over the current activity, using one overlay held by a lazily
 * created singleton. showCoachMark finds the view tagged with the step key and looks up the hint
 * for that key. It then either builds and adds a new full-screen overlay, or moves the overlay
 * already attached to this activity to the new target. Skipping, whether from the overlay's button
 * or before a rebuild, detaches the overlay and drops the reference to it.
 */
package com.obnevex.vizmato.coachmark;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.vizmatp.R;

/**
 * Shows the record screen's story coach marks. Each step highlights the view tagged with its key;
 * the first step opens the overlay, later steps move it to their target, skip removes it.
 */
public final class CoachMarkManager implements CoachMarkOverlayInterface {

    private static final long MOVE_DURATION = 500L;
    private static final float TARGET_SCALE = 1.2f;

    /**
     * Static, so the overlay reference stays held between calls until a skip or a rebuild clears
     * it.
     */
    private static CoachMarkManager instance;
    private CoachMarkOverlay overlay;

    private CoachMarkManager() {
    }

    public static synchronized CoachMarkManager getInstance() {
        if (instance == null) {
            instance = new CoachMarkManager();
        }
        return instance;
    }

    public void showCoachMark(String key, Activity activity) {
        View target = activity.getWindow().getDecorView().findViewWithTag(key);
        // When no view on screen carries the tag, the call does nothing, and any overlay already
        // shown stays where it is.
        if (target == null) return;
        String hint = activity.getString(hintFor(key));
        // A rebuild is needed when there is no overlay, when it has been removed from its parent,
        // or when it belongs to another activity. Calling skip first detaches any old overlay.
        if (overlay == null || overlay.getParent() == null || overlay.getContext() != activity) {
            skipCoachMarkOverlay();
            overlay = new CoachMarkOverlay(activity, target, true, hint, CoachMarkPosition.BOTTOM, TARGET_SCALE,
                    ArrowPosition.BOTTOM_DOWN, CoachMarkAlignment.CENTER);
            overlay.setiCoachMarkOverlayInterface(this);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            overlay.show(MOVE_DURATION, target, true, hint, ArrowPosition.BOTTOM_DOWN, TARGET_SCALE);
        }
    }

    @Override
    public void skipCoachMarkOverlay() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    /**
     * Any key other than steps two and three falls back to the step-one hint.
     */
    private static int hintFor(String key) {
        if (CoachMarkKeys.STORY_STEP_TWO.equals(key)) return R.string.coach_mark_story_step_two;
        if (CoachMarkKeys.STORY_STEP_THREE.equals(key)) return R.string.coach_mark_story_step_three;
        return R.string.coach_mark_story_step_one;
    }
}
