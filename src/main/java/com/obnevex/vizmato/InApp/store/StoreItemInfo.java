/*
 * Builds a flat list of 19 StoreProduct objects, each made with the two-argument constructor from
 * a dotted id string and a short label. Every call makes a new list and new product objects, so
 * nothing is shared between callers or with the StoreInfo singleton. All ids here start with
 * com.obnevex.testapp., while the ids set in StoreInfo start differently, so products from the two
 * sources never share an id.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;

public class StoreItemInfo {

 /**
  * Static and reads no fields, so it needs no instance. The list keeps the insertion order below,
  * starting with remove_watermark and ending with the six background tracks.
  */
 public   static ArrayList<StoreProduct> fetchAllStoreProductData(){
     ArrayList<StoreProduct> mStoreProducts = new ArrayList<StoreProduct>();

     // No id in StoreInfo's catalogue ends in remove_watermark.
     StoreProduct remove_watermark = new StoreProduct("com.obnevex.testapp.remove_watermark", "Remove Watermark");
     mStoreProducts.add(remove_watermark);

     StoreProduct month_trial_pack = new StoreProduct("com.obnevex.testapp.trail_pack", "One Month Trial Pack");
     mStoreProducts.add(month_trial_pack);

     StoreProduct visual_fx_pack = new StoreProduct("com.obnevex.testapp.visualfx_pack", "Visual FX Pack");
     mStoreProducts.add(visual_fx_pack);

     StoreProduct background_music_pack = new StoreProduct("com.obnevex.testapp.background_music", "Background Music Pack");
     mStoreProducts.add(background_music_pack);

     StoreProduct theme_hiphop = new StoreProduct("com.obnevex.testapp.theme_hiphop", "HipHop");
     mStoreProducts.add(theme_hiphop);

     StoreProduct filter_blockbuster = new StoreProduct("com.obnevex.testapp.filter_blockbuster", "Blockbuster");
     mStoreProducts.add(filter_blockbuster);

     StoreProduct filter_old_school = new StoreProduct("com.obnevex.testapp.filter_old_school","Old School" );
     mStoreProducts.add(filter_old_school);

     StoreProduct trial_visual_fx_rgbsplit = new StoreProduct("com.obnevex.testapp.visual_fx_rgb_split", "RGB Split");
     mStoreProducts.add(trial_visual_fx_rgbsplit);

     StoreProduct trial_visual_fx_jitter = new StoreProduct("com.obnevex.testapp.visual_fx_jitter", "Jitter");
     mStoreProducts.add(trial_visual_fx_jitter);

     StoreProduct trial_visual_fx_flicker = new StoreProduct("com.obnevex.testapp.flicker", "Flicker");
     mStoreProducts.add(trial_visual_fx_flicker);

     StoreProduct visual_fx_shake = new StoreProduct("com.obnevex.testapp.shake", "Shake");
     mStoreProducts.add(visual_fx_shake);

     StoreProduct trial_visual_fx_lineart = new StoreProduct("com.obnevex.testapp.visual_fx_lineart","Lineart" );
     mStoreProducts.add(trial_visual_fx_lineart);

     StoreProduct audio_fx_chipmunk = new StoreProduct("com.obnevex.testapp.audio_fx_chipmunk", "Chipmunk");
     mStoreProducts.add(audio_fx_chipmunk);

     // None of the six background tracks from here on has an id suffix that appears in StoreInfo,
     // which lists only a migrd_funk_junk track.
     StoreProduct background_track_energetic = new StoreProduct("com.obnevex.testapp.background_track_energetic", "Energetic");
     mStoreProducts.add(background_track_energetic);

     StoreProduct background_track_tropical = new StoreProduct("com.obnevex.testapp.background_track_tropical", "Tropical");
     mStoreProducts.add(background_track_tropical);

     StoreProduct background_track_reflection = new StoreProduct("com.obnevex.testapp.background_track_reflection", "Reflection");
     mStoreProducts.add(background_track_reflection);

     StoreProduct background_track_rebelling = new StoreProduct("com.obnevex.testapp.background_track_rebelling", "Rebelling");
     mStoreProducts.add(background_track_rebelling);

     StoreProduct background_track_westwings = new StoreProduct("com.obnevex.testapp.background_track_westwings", "Westwings");
     mStoreProducts.add(background_track_westwings);

     StoreProduct background_track_chill = new StoreProduct("com.obnevex.testapp.background_track_chill", "Chill");
     mStoreProducts.add(background_track_chill);
     return mStoreProducts;
 }

}
