package com.obnevex.vizmato.coachmark;

/**
 * Coach-mark step names and the preference keys of the coach marks. The record screen tags the
 * view each story step points at with the step's name (android:tag).
 */
public final class CoachMarkKeys {

    public static final String STORY_STEP_ONE = "story_step_one";
    public static final String STORY_STEP_TWO = "story_step_two";
    public static final String STORY_STEP_THREE = "story_step_three";

    public static final String NOTIFICATION_ALLOWED = "notification_allowed";
    public static final String MUSIC_COACH_MARK_SHOWN = "music_coach_mark_shown";

    private CoachMarkKeys() {
    }
}
