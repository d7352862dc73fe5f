package com.obnevex.vizmato_framework.test;

/**
 * The visual instant effects (filter catalogue ids); a click starts one on the player.
 */
class VisualsAdapter extends LabelAdapter {
    final int[] filterIds = {10, 1, 6, 7, 35, 8, 11, 12, 13, 14, 16, 17, 18, 19, 24, 25};

    VisualsAdapter(VZTestEditActivity activity) {
        super(activity, new String[]{"Jitter", "B&W", "Color", "Invert", "Lines", "Split", "Pulse", "Vanish",
                "Jet", "Filter", "Mirror", "Zoom", "Shake", "Sketch", "Lens", "Spin"});
    }

    @Override
    void onPick(int position) {
        activity.player.setVisualEffect(filterIds[position]);
    }
}
