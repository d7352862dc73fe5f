package com.obnevex.vizmato_framework.test;

import com.obnevex.vizmato_framework.types.VideoEffect;

/**
 * The video effects (colour looks); a click sets one on the player.
 */
class FiltersAdapter extends LabelAdapter {
    final VideoEffect[] effects = VideoEffect.values();

    FiltersAdapter(VZTestEditActivity activity) {
        super(activity, new String[]{"Memories", "OldBW", "Spooky", "Vintage", "Nostalgia", "Cine", "Noir",
                "Blockbuster", "Epic", "OldSchool", "70s", "None"});
    }

    @Override
    void onPick(int position) {
        activity.player.setVideoEffect(effects[position]);
    }
}
