package com.obnevex.vizmato.coachmark;

import android.content.SharedPreferences;

/**
 * Whether the music coach mark is still to be shown.
 */
public final class CoachMarkState {

    private CoachMarkState() {
    }

    public static boolean isPending(SharedPreferences preferences) {
        return !preferences.getBoolean(CoachMarkKeys.MUSIC_COACH_MARK_SHOWN, false);
    }
}
