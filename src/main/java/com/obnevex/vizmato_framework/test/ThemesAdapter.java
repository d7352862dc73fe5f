package com.obnevex.vizmato_framework.test;

import com.obnevex.vizmato_framework.types.Theme;

/**
 * The themes; a click sets the theme on the player.
 */
class ThemesAdapter extends LabelAdapter {
    final Theme[] themes = Theme.values();

    ThemesAdapter(VZTestEditActivity activity) {
        super(activity, new String[]{"Orig", "Chaplin", "SciFi", "8MM", "Haunted", "Funny"});
    }

    @Override
    void onPick(int position) {
        activity.player.setTheme(themes[position]);
    }
}
