package com.obnevex.vizmato_framework.test;

import com.obnevex.vizmato_framework.types.AudioEffect;

/**
 * The voice effects; a click starts one on the player.
 */
class AudioAdapter extends LabelAdapter {
    final AudioEffect[] effects = AudioEffect.values();

    AudioAdapter(VZTestEditActivity activity) {
        super(activity, new String[]{"Chipmunk", "Baby", "Scary", "Echo", "No"});
    }

    @Override
    void onPick(int position) {
        activity.player.setAudioEffect(effects[position]);
    }
}
