package com.obnevex.vizmato_framework.test;

/**
 * The stickers (filter catalogue ids); a click puts one on the player.
 */
class StickersAdapter extends LabelAdapter {
    final int[] filterIds = {21, 22, 43, 23, 41, 47, 46, 45, 44, 48, 42};

    StickersAdapter(VZTestEditActivity activity) {
        super(activity, new String[]{"Emoji", "Smiley", "Pow", "Kiss", "LoveU", "XmasWish", "Stars", "Hearts",
                "Wish", "Gift", "BeMine"});
    }

    @Override
    void onPick(int position) {
        activity.player.setSticker(filterIds[position]);
    }
}
