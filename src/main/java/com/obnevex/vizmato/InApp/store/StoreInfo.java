/*
 * Holds a process-wide catalogue of StoreProduct objects that is built once in code. getInstance
 * creates the single instance on first use and runs init. init builds the single products, then
 * bundle products whose content lists reference those same product objects, and appends everything
 * to mStoreProducts in a fixed order. getStoreProducts hands out that list itself, so every caller
 * sees, and can change, one shared catalogue. getTimeOffsetToday supplies the time value for the
 * two products built with it.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StoreInfo implements IStoreInfo {
    private static final String TAG = StoreInfo.class.getSimpleName();
    private static final boolean VERBOSE = true;
    private ArrayList<StoreProduct> mStoreProducts = new ArrayList<StoreProduct>();
    /**
     * Created by getInstance with no locking. After the first call, every call returns this same
     * object.
     */
    private static StoreInfo sStoreInfo = null;

    public static StoreInfo getInstance() {
        if (sStoreInfo == null) {
            sStoreInfo = new StoreInfo();
            sStoreInfo.init();
        }
        return sStoreInfo;
    }

    /**
     * Public and never clears mStoreProducts, so each extra call appends another full set of 13
     * products.
     */
    public void init() {

        StoreProduct trial_visual_fx_rgbsplit = new StoreProduct("Buy RGB Split Effect", 8, null, -2, "1.99f", null, -2);
        trial_visual_fx_rgbsplit.setProductId("com.obnevex.vizmato.visual_fx_rgb_split");

        StoreProduct trial_visual_fx_jitter = new StoreProduct("Buy Jitter", 10, null, -2, "1.99f", null, -2);
        trial_visual_fx_jitter.setProductId("com.obnevex.vizmato.visual_fx_jitter");

        StoreProduct trial_visual_fx_flicker = new StoreProduct("Buy Flicker", 6, null, -2, "1.99f", null, -2);
        trial_visual_fx_flicker.setProductId("com.obnevex.vizmato.flicker");

        StoreProduct trial_visual_fx_lineart = new StoreProduct("Buy LineArt", 35, null, -2, "1.99f", null, -2);
        trial_visual_fx_lineart.setProductId("com.obnevex.vizmato.visual_fx_lineart");

        StoreProduct visual_fx_shake = new StoreProduct("Buy Shake", 18, null, -2, "1.99f", null, -2);
        visual_fx_shake.setProductId("com.obnevex.vizmato.shake");

        // The five single effects are collected here, and the same objects are also added to
        // mStoreProducts individually below, so each appears both on its own and inside the pack.
        ArrayList<StoreProduct> visual_fx_pack_content = new ArrayList<>();
        visual_fx_pack_content.add(trial_visual_fx_rgbsplit);
        visual_fx_pack_content.add(trial_visual_fx_jitter);
        visual_fx_pack_content.add(trial_visual_fx_flicker);
        visual_fx_pack_content.add(trial_visual_fx_lineart);
        visual_fx_pack_content.add(visual_fx_shake);
        StoreProduct visual_fx_pack = new StoreProduct("Visual FX Pack", -3, visual_fx_pack_content, -2, "1.99f", "FREE for 1 month- All Themes - All Filters", -2);
        visual_fx_pack.setProductId("com.obnevex.vizmato.visualfx_pack");

        mStoreProducts.add(trial_visual_fx_rgbsplit);
        mStoreProducts.add(trial_visual_fx_jitter);
        mStoreProducts.add(trial_visual_fx_flicker);
        mStoreProducts.add(trial_visual_fx_lineart);
        mStoreProducts.add(visual_fx_shake);
        mStoreProducts.add(visual_fx_pack);

        StoreProduct audio_fx_chipmunk = new StoreProduct("Buy Chipmunk", 101, null, -2, "1.99f", null, -2);
        audio_fx_chipmunk.setProductId("com.obnevex.vizmato.audio_fx_chipmunk");

        mStoreProducts.add(audio_fx_chipmunk);

        // One day before the current moment, in epoch milliseconds, as computed by
        // getTimeOffsetToday(-1).
        long month = getTimeOffsetToday(-1);
        // Receives the same visual_fx_pack_content list instance that visual_fx_pack was given, so
        // both products were handed one list object.
        StoreProduct background_music_pack = new StoreProduct("Background Tracks", -3, visual_fx_pack_content, month, "1.99f", " All Background track", -1);
        background_music_pack.setProductId("com.obnevex.vizmato.background_music");
        mStoreProducts.add(background_music_pack);


        StoreProduct theme_hiphop = new StoreProduct("Buy 'Hip-Hop' Theme", 405, null, -2, "1.99f", null, -2);
        theme_hiphop.setProductId("com.obnevex.vizmato.theme_hiphop");
        mStoreProducts.add(theme_hiphop);

        StoreProduct filter_blockbuster = new StoreProduct("Buy 'Blockbuster' Theme", 510, null, -2, "1.99f", null, -2);
        filter_blockbuster.setProductId("com.obnevex.vizmato.filter_blockbuster");
        mStoreProducts.add(filter_blockbuster);

        StoreProduct filter_old_school = new StoreProduct("Buy 'Old School' Theme", 512, null, -2, "1.99f", null, -2);
        filter_old_school.setProductId("com.obnevex.vizmato.filter_old_school");
        mStoreProducts.add(filter_old_school);

        StoreProduct background_track_migrd_funk_junk = new StoreProduct("Buy 'MIGRD Funk Junk' Music Track", 1005, null, -2, "1.20f", null, -2);
        background_track_migrd_funk_junk.setProductId("com.obnevex.vizmato.background_track_migrd_funk_junk");
        mStoreProducts.add(background_track_migrd_funk_junk);

        long month_1_visual_firx = getTimeOffsetToday(-1);

        // Holds ten entries: the five effects, the visual_fx_pack bundle itself, the Hip-Hop
        // theme, two filters and the chipmunk effect. background_music_pack and the music track
        // are not included.
        ArrayList<StoreProduct> month_1_visual_firx_content = new ArrayList<>();
        month_1_visual_firx_content.add(trial_visual_fx_rgbsplit);
        month_1_visual_firx_content.add(trial_visual_fx_jitter);
        month_1_visual_firx_content.add(trial_visual_fx_flicker);
        month_1_visual_firx_content.add(trial_visual_fx_lineart);
        month_1_visual_firx_content.add(visual_fx_shake);
        month_1_visual_firx_content.add(visual_fx_pack);

        month_1_visual_firx_content.add(theme_hiphop);
        month_1_visual_firx_content.add(filter_blockbuster);
        month_1_visual_firx_content.add(filter_old_school);
        month_1_visual_firx_content.add(audio_fx_chipmunk);
        StoreProduct month_trial_pack = new StoreProduct("One Month Trial Pack", -3, month_1_visual_firx_content, month_1_visual_firx, "1.99f", "FREE for 1 month- All Themes - All Filters", -1);
        month_trial_pack.setProductId("com.obnevex.vizmato.trail_pack");
        mStoreProducts.add(month_trial_pack);

    }

    /**
     * Returns the field itself, not a copy, so adding or removing through it changes the
     * singleton's catalogue.
     */
    public ArrayList<StoreProduct> getStoreProducts() {
        return mStoreProducts;
    }

    /**
     * The offset is added to Calendar.DATE, so it counts days. With -1, a calendar set to now is
     * moved back one day and its epoch milliseconds are returned, normally 86,400,000 less than
     * the current time.
     */
    private long getTimeOffsetToday(int month_offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, month_offset);
        Date date = calendar.getTime();
        return date.getTime();
    }

}
