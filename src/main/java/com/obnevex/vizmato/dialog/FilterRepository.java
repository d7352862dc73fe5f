/*
 * Holds the app's fixed catalogue of audio and video filters, video effects, theme presets called
 * flavours, mood names, colours and icons, and share targets, each entry a HashMap keyed by string
 * constants. The filter list, the voice-filter map and the flavour map are built on first request,
 * stored in static fields and returned from them afterwards; the video effects, flavour list and
 * share apps are rebuilt on every call. Lookups by ID either scan these lists or index these maps,
 * and return null when no entry matches. Flavour entries point at filter and video-effect entries
 * only through numeric IDs such as FILTER_ID and FILTER_VIDEO_EFFECT, so those numbers must agree
 * across methods. loadTracks reads a JSON track list and probes each file for its duration, while
 * trackCache keeps track lists per mood name for putTracks and getTracks.
 */
package com.obnevex.vizmato.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.resource.ResourcePaths;
import com.obnevex.vizmato_framework.util.FileHelper;
import com.obnevex.vizmatp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no per-instance state, so all callers share the same
 * cached tables for the life of the process.
 */
public class FilterRepository {
	/**
	 * Maps a filter ID to its HashMap<String,Object> entry. It stays null until getVoiceFilter
	 * runs initVoiceFilters and is reused after that. Values are typed Object, so getVoiceFilter
	 * has to cast them back to a map.
	 */
	private static HashMap<Integer, Object> voiceFilters = null;
	/**
	 * Maps a flavour ID to its HashMap<String,Object> entry. It stays null until the first
	 * getFlavourMap or getFlavour call fills it, and is never rebuilt after that.
	 */
	private static HashMap<Integer, Object> flavours = null;
	/**
	 * Index-aligned with colors: each entry is the same-index colour with the byte b2 written in
	 * front, which Android's #AARRGGBB form reads as the alpha byte. Index 2, for example, gives
	 * "#b2fc9b18" here and "#fc9b18" in colors. There are nine entries, so the valid indices run
	 * from 0 to 8.
	 */
	private static String[] alphaColors = {
        "#b2f51a48",
        "#b2aeeb30",
        "#b2fc9b18",
        "#b2e80d4c",
        "#b248e488",
        "#b2ff5733",
        "#b2ffc300",
        "#b2b924a4",
        "#b221f1e4"};

	/**
	 * #RRGGBB strings read by getColor through the mood index. There are nine entries, indices 0
	 * to 8, and each lines up with the same index in alphaColors.
	 */
	private static String[] colors = {
        "#f51a48",
        "#aeeb30",
        "#fc9b18",
        "#e80d4c",
        "#48e488",
        "#ff5733",
        "#ffc300",
        "#b924a4",
        "#21f1e4"};
	/**
	 * Eighteen names, index-aligned with moodIcons, so moodNames[i] and moodIcons[i] belong
	 * together. Adding or removing a mood means changing both arrays at the same position.
	 */
	private static String[] moodNames = {
		    "Happy",
		    "Energetic",
		    "Romantic",
		    "Action",
		    "Comedy",
		    "Chill",
		    "Dream",
		    "Goosebumps",
		    "Drama",
		    "Sad",
		    "Groovy",
		    "Historical",
		    "Rebellion",
		    "Inspirational",
		    "Reflection",
		    "Lifestyle",
		    "Westwinds",
		    "World"
		};
	/**
	 * Drawable resource IDs in the same order as moodNames. getMoodIcons hands this array out
	 * directly.
	 */
	private static int[] moodIcons = {
		    R.drawable.im_happy,
		    R.drawable.im_energetic,
		    R.drawable.im_romantic,
		    R.drawable.im_action,
		    R.drawable.im_comedy,
		    R.drawable.im_chill,
		    R.drawable.im_dream,
		    R.drawable.im_goosebumps,
		    R.drawable.im_drama,
		    R.drawable.im_sad,
		    R.drawable.im_groovy,
		    R.drawable.im_historical,
		    R.drawable.im_rebellion,
		    R.drawable.im_inspirational,
		    R.drawable.im_reflection,
		    R.drawable.im_lifestyle,
		    R.drawable.im_westwind,
		    R.drawable.im_world
		};

    /**
     * -1 means no mood and returns null. Any other value indexes colors directly, so it must lie
     * between 0 and 8; anything else throws ArrayIndexOutOfBoundsException. Example: getColor(2)
     * returns "#fc9b18".
     */
    public static String getColor(int mood)
	{
		if (mood == -1)
			return null;
		return colors[mood];
	}

    /**
     * Builds a new list on every call, so a caller may reorder or edit it without touching later
     * results. The list holds six maps in a fixed order, each with an APP_NAME lower-case string
     * and an APP_ICON drawable resource ID.
     */
    public static ArrayList<HashMap<String,Object>> getShareApps() {
        ArrayList<HashMap<String,Object>> socialApps = new ArrayList<HashMap<String,Object>>();
        HashMap<String,Object> app = new HashMap<String, Object>();

        app.put("APP_NAME", "facebook");
        app.put("APP_ICON", R.drawable.facebook_icon);
        socialApps.add(app);
        // A new map is created before each set of puts because the list keeps a reference to the
        // map already added; reusing that map would overwrite the earlier entry in place.
        app = new HashMap<String, Object>();
        app.put("APP_NAME", "whatsapp");
        app.put("APP_ICON", R.drawable.icon_whatsapp);
        socialApps.add(app);
        app = new HashMap<String, Object>();
        app.put("APP_NAME", "messenger");
        app.put("APP_ICON", R.drawable.icon_messenger);
        socialApps.add(app);
        app = new HashMap<String, Object>();
        app.put("APP_NAME", "line");
        app.put("APP_ICON", R.drawable.icon_line);
        socialApps.add(app);
        app = new HashMap<String, Object>();
        app.put("APP_NAME", "wechat");
        app.put("APP_ICON", R.drawable.icon_wechat);
        socialApps.add(app);
        app = new HashMap<String, Object>();
        app.put("APP_NAME", "mail");
        app.put("APP_ICON", R.drawable.icon_mail);
        socialApps.add(app);

        return socialApps;
    }

    /**
     * Reads the stored JSON track list, opens each named file to read its duration and returns one
     * AudioTrack2 per entry that loads. The result is never null, but it may be empty or partial
     * when loading stops early.
     */
    public static ArrayList<AudioTrack2> loadTracks(Context context)
    {
        ArrayList<AudioTrack2> userAddedTracks = new ArrayList<>();
        // The base is the app's private files directory followed by FilePaths.MUSIC_FOLDER. Each
        // file_name from the JSON is appended straight after it, with no separator added here.
        String music_folder = new ContextWrapper(context).getFilesDir().getPath() + FilePaths.MUSIC_FOLDER;
        try {
            //read the tracks that are stored in a pre-defined path
            JSONArray audioDetails = new JSONArray(AppUtils.loadJsonString(context, AppUtils.TRACK_LIST_FILE));
            for (int i = 0; i < audioDetails.length(); i++) {
                JSONObject trackObject = audioDetails.getJSONObject(i);
                // getString throws JSONException when a key is missing. Because the catch sits
                // outside the loop, one bad entry ends the loop, and only the tracks added before
                // it are returned.
                String trackTitle = trackObject.getString("track_title");
                String artistName = trackObject.getString("artist_name");
                String genre = trackObject.getString("genre");
                String fileName = trackObject.getString("file_name");
                // A new retriever is created for each track and released after that track is added
                // to the list, or when reading it fails.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    Uri audioUri = Uri.parse(music_folder + fileName);
                    // The retriever must have a data source before extractMetadata can read
                    // anything. The URI points at the file path built above.
                    metaRetriever.setDataSource(context, audioUri);

                    AudioTrack2 audioTrack = new AudioTrack2();
                    audioTrack.setTitle(trackTitle);
                    audioTrack.setArtist(artistName);
                    // METADATA_KEY_DURATION comes back as a millisecond count in string form. If
                    // the file has no duration, extractMetadata returns null and Long.parseLong
                    // throws NumberFormatException. That exception is not in the catch list, so it
                    // leaves the method once the finally block has released the retriever.
                    audioTrack.setDuration(Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    audioTrack.setGenre(genre);
                    // Uri.toString gives back the string that was parsed, so the stored path is
                    // exactly music_folder + fileName.
                    audioTrack.setPath(audioUri.toString());
                    // Every track produced by this method is flagged local.
                    audioTrack.setLocal(true);

                    // A track is added only after all of its setters have run, so an exception
                    // earlier in this block leaves no half-filled track in the list.
                    userAddedTracks.add(audioTrack);
                } finally {
                    // The finally block runs both after a successful add and when an exception
                    // leaves the try. Each retriever is therefore released before the next one is
                    // created.
                    metaRetriever.release();
                }
            }
        }
        catch (JSONException | IOException e)
        {
            // Catches JSONException from parsing or from missing keys, and IOException from the
            // calls above. It prints the stack trace and swallows the error, so the caller just
            // receives whatever list was built up to that point.
            e.printStackTrace();
        }

        // Returns a new list on each call; nothing from it is cached here.
        return userAddedTracks;
    }

    /**
     * Static per-process store of track lists, keyed by the mood name string. It is filled only by
     * putTracks and has no eviction, so lists stay until they are replaced.
     */
    private static HashMap<String, ArrayList<AudioTrack2>> trackCache = new HashMap<>();
    /**
     * Returns null when no list has been stored for moodName. Otherwise it returns the stored list
     * itself, so a caller's edits change what later calls see.
     */
    public static ArrayList<AudioTrack2> getTracks(String moodName)
    {
        return trackCache.get(moodName);
    }

    /**
     * Replaces any list already stored under the same name. Storing null is accepted by HashMap,
     * and getTracks then returns null just as if the name had never been stored.
     */
    public static void putTracks(String moodName, ArrayList<AudioTrack2> tracks)
    {
        trackCache.put(moodName, tracks);
    }

	/**
	 * Same rule as getColor, applied to alphaColors: -1 returns null, and any other value must be
	 * between 0 and 8. Example: getAlphaColor(2) returns "#b2fc9b18".
	 */
	public static String getAlphaColor(int mood)
	{
		if (mood == -1)
			return null;
		return alphaColors[mood];
	}
	
	/**
	 * Null until the first getFilters call; from then on it holds the one shared list.
	 */
	private static ArrayList<HashMap<String,Object>> filterItems = null;
	
	/**
	 * Builds the combined filter list once and then returns it on every call. Audio entries carry
	 * FILTER_TYPE 0 and keys such as PITCH_VALUE, ECHO, APPLY_PITCH and sometimes
	 * FLAVOUR_AUDIO_PATH. Video entries carry FILTER_TYPE 1 and only name, image, ID and icon
	 * keys. FILTER_IMAGE is "path" in every entry.
	 */
	public static ArrayList<HashMap<String,Object>> getFilters()
	{
        // Lazy build: later calls skip the block, so anything computed inside it, such as the
        // directories read below, is captured once.
        if(filterItems == null) {
            filterItems = new ArrayList<HashMap<String,Object>>();
            {
                HashMap<String, Object> hashMap = new HashMap<>();
                // Each bare brace block scopes its own hashMap variable, which lets every entry
                // reuse the same name without a clash.
                hashMap.put("FILTER_NAME", "婴儿");
                hashMap.put("FILTER_IMAGE", "path");
                // An audio entry with APPLY_PITCH true uses its PITCH_VALUE. Values in this list
                // run from -100 (ID 49) to 100 (IDs 101 and 50).
                hashMap.put("PITCH_VALUE", 45);
                hashMap.put("FILTER_ID", 102);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", true);
                hashMap.put("IMAGE", R.drawable.ia_baby);
                filterItems.add(hashMap);
            }
            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "老栗鼠");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("PITCH_VALUE", 100);
                hashMap.put("FILTER_ID", 101);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", true);
                hashMap.put("IMAGE", R.drawable.ia_chipmunk);
                filterItems.add(hashMap);
            }
            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "恐怖");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 105);
                // ID 105 pairs a negative PITCH_VALUE of -28 with ECHO true, and it is the only
                // entry here that turns both on.
                hashMap.put("PITCH_VALUE", -28);
                hashMap.put("ECHO", true);
                hashMap.put("APPLY_PITCH", true);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.ia_scary);
                filterItems.add(hashMap);
            }
            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "回声");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 106);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", true);
                // ID 106 has ECHO true but APPLY_PITCH false, so its PITCH_VALUE of 0 sits
                // alongside the echo flag without the pitch flag being set.
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.ia_echo);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "快放");
                hashMap.put("FILTER_IMAGE", "path");
                // IDs 49 and 50 carry pitch data but are marked FILTER_TYPE 1, the same type as
                // the video entries, and their pitch values are opposite: -100 here and 100 for ID
                // 50.
                hashMap.put("FILTER_ID", 49);
                hashMap.put("PITCH_VALUE", -100);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", true);
                // FILTER_TYPE 1 groups this entry with the video filters. Code that splits entries
                // by type will place IDs 49 and 50 there, even though they also hold pitch keys.
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_fast);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "慢放");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 50);
                hashMap.put("PITCH_VALUE", 100);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", true);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_slow);
                filterItems.add(hashMap);
            }


            // Read once while the list is built. If the value returned by getSoundEffectsDir
            // changes later, the cached entries keep the old path.
            String flavour_dir = ResourcePaths.getSoundEffectsDir();

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "掌声");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 107);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FILTER_TYPE", 0);
                // IDs 107, 108, 113 and 114 build their path from FilePaths.getBaseDir() plus
                // SOUND_EFFECTS_FOLDER plus a file name. IDs 109 to 112 use FileHelper with
                // flavour_dir instead, so the two groups can resolve to different folders.
                hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir() + FilePaths.SOUND_EFFECTS_FOLDER + "applause.mp3");
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "啵婴声");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 108);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir() + FilePaths.SOUND_EFFECTS_FOLDER + "boing.mp3");
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "失败");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 109);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FILTER_TYPE", 0);
                // The path comes from FileHelper.getFilePath joining the sound-effects directory
                // and the GlTexture file constant.
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.FAIL_AUDIO));
                // RESOURCE_IS_ON_DEMAND appears in this list only on IDs 109 to 112. For any other
                // entry, get returns null, and unboxing that result straight to boolean would
                // throw NullPointerException.
                hashMap.put("RESOURCE_IS_ON_DEMAND", true);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "鼓掌");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 110);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.CLAP_AUDIO));
                hashMap.put("RESOURCE_IS_ON_DEMAND", true);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "嘘声");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 111);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.BOO_AUDIO));
                hashMap.put("RESOURCE_IS_ON_DEMAND", true);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "咯咯笑声");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 112);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.GIGGLE_AUDIO));
                hashMap.put("RESOURCE_IS_ON_DEMAND", true);
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Laugh");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 113);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir() + FilePaths.SOUND_EFFECTS_FOLDER + "laugh.mp3");
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "鼻音");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 114);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir() + FilePaths.SOUND_EFFECTS_FOLDER + "twang.mp3");
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            // The theme-audio directory is read once here, like flavour_dir, and used for IDs 115
            // to 118.
            String love_audio_dir = ResourcePaths.getThemeAudioDir();

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Kiss");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 115);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                // IDs 115 to 118 resolve their files through the theme-audio directory and carry
                // no RESOURCE_IS_ON_DEMAND key.
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.KISS_AUDIO));
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "LoveYou");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 116);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.LOVEYOU_AUDIO));
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }
            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Xmas");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 117);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.XMAS_AUDIO));
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Ho Ho Ho");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 118);
                hashMap.put("PITCH_VALUE", 0);
                hashMap.put("ECHO", false);
                hashMap.put("APPLY_PITCH", false);
                hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.HOHOHO_AUDIO));
                hashMap.put("FILTER_TYPE", 0);
                hashMap.put("IMAGE", R.drawable.sound_ia);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "抖动");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 10);
                // From this entry to the end of the list, every entry is a video filter with
                // FILTER_TYPE 1. None of them has PITCH_VALUE, ECHO or APPLY_PITCH, so get on
                // those keys returns null.
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_jitter);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "B&W");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 1);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_bw);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "颜色");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 6);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_color);
                // IMAGE_PRESSED is present only on IDs 6 and 8. For all others, get returns null
                // and only IMAGE is set.
                hashMap.put("IMAGE_PRESSED", R.drawable.ia_color_active);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "反向");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 7);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_invert);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "线条图");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 35);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_lineart);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "分裂");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 8);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_rgb_split);
                hashMap.put("IMAGE_PRESSED", R.drawable.ia_rgb_split_active);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "脉冲");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 11);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_pulse);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "消失");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 12);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_beats);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "射流");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 13);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_fluidic);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "滤镜");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 14);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_pixelate);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "镜子");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 16);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_mirror);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "变焦");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 17);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_zoom);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "摇动");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 18);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_shake);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "插图");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 19);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_inset);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "镜头");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 24);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_lens);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "自旋");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 25);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_spin);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "表情");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 21);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_heart);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "笑脸");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 22);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_smiley);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "图标");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 43);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_pow);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "吻");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 23);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_kiss);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Love you");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 41);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_love_you);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Xmas Wish");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 47);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_christmas_wish);
                filterItems.add(hashMap);
            }

            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Stars");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 46);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_stars);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Hearts");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 45);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_lovestruck_heart);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Wish");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 44);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_lovestruck_wish);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Gift");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 48);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_gift);
                filterItems.add(hashMap);
            }


            {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Be Mine");
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 42);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_bemine);
                filterItems.add(hashMap);
            }


        }
        // Returns the shared cached list, not a copy. Changes made by any caller are seen by every
        // later caller, including getFilterById.
        return filterItems;
	}
	
	/**
	 * Scans getFilters in list order and returns the first map whose FILTER_ID equals id, building
	 * the list on the first use. Returns null when nothing matches. Example: 105 returns the third
	 * entry, while 100 returns null because that ID exists only in the voice-filter map.
	 */
	public static HashMap<String,Object> getFilterById(int id)
	{
		for (HashMap<String,Object> hashMap : getFilters()) {
			// The cast unboxes to int before ==, so values above 127 such as 102 compare by value,
			// not by Integer identity. Every entry sets FILTER_ID, so the unboxing cannot meet a
			// null.
			if(((Integer)hashMap.get("FILTER_ID")) == id) {
				return hashMap;
			}
		}
		return null;
	}
	
	/**
	 * Returns the field array itself, so writing into it changes the icons for every later caller.
	 */
	public static int[] getMoodIcons()
	{
		return moodIcons;
	}

	/**
	 * Calls getVideoEffects, which builds a fresh list, and then scans it linearly. The map
	 * returned comes from that new list, so editing it does not affect later calls. Example: 502
	 * returns the "Spooky" entry; an ID that is not listed returns null.
	 */
	public static HashMap<String,Object> getVideoEffectById(int effectId)
	{
		for (HashMap<String,Object> hashMap : getVideoEffects()) {
			// effectId is an int, so the Integer from the map is unboxed and compared by value.
			// Every entry sets FILTER_VIDEO_EFFECT, so the unboxing cannot meet a null.
			if(effectId == (Integer)hashMap.get("FILTER_VIDEO_EFFECT")) {
				return hashMap;
			}
		}
		return null;
	}


	/**
	 * Returns the field array itself. Its order must keep matching moodIcons.
	 */
	public static String[] getMoodNames() {
		return moodNames;
	}
	
	/**
	 * Returns a newly built list of twelve maps, each with FILTER_VIDEO_EFFECT (an ID from 500 to
	 * 516), FLAVOUR_NAME and normal_image. "No Effect" with ID 500 is added last.
	 */
	public static ArrayList<HashMap<String,Object>> getVideoEffects()
	{
		// A new list on each call means callers never share or mutate a common copy. It also means
		// the maps are rebuilt every time getVideoEffectById runs.
		ArrayList<HashMap<String,Object>> returnArray = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> videoEffect = new HashMap<String,Object>();
		{
			// Each block assigns a new map before its puts; reusing the previous map would
			// overwrite the entry already added to the list.
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 506);
			videoEffect.put("FLAVOUR_NAME", "Memories");
			videoEffect.put("normal_image", R.drawable.image_memories);
			returnArray.add(videoEffect);
		}
		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 515);
			videoEffect.put("FLAVOUR_NAME", "Old BW");
			videoEffect.put("normal_image", R.drawable.image_oldbw);
			returnArray.add(videoEffect);
		}
		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 502);
			videoEffect.put("FLAVOUR_NAME", "Spooky");
			videoEffect.put("normal_image", R.drawable.image_spooky);
			returnArray.add(videoEffect);
		}

		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 516);
			videoEffect.put("FLAVOUR_NAME", "Vintage");
			videoEffect.put("normal_image", R.drawable.image_vintage);
			returnArray.add(videoEffect);
		}

		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 503);
			videoEffect.put("FLAVOUR_NAME", "Nostalgia");
			videoEffect.put("normal_image", R.drawable.image_nostalgia);
			returnArray.add(videoEffect);
		}
		
		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 514);
			videoEffect.put("FLAVOUR_NAME", "Cine");
			videoEffect.put("normal_image", R.drawable.image_cine);
			returnArray.add(videoEffect);
		}

        {
            videoEffect = new HashMap<String,Object>();
            videoEffect.put("FILTER_VIDEO_EFFECT", 509);
            videoEffect.put("FLAVOUR_NAME", "Noir");
            videoEffect.put("normal_image", R.drawable.image_noir);
            returnArray.add(videoEffect);
        }


        {
            videoEffect = new HashMap<String,Object>();
            videoEffect.put("FILTER_VIDEO_EFFECT", 510);
            videoEffect.put("FLAVOUR_NAME", "Blockbuster");
            videoEffect.put("normal_image", R.drawable.image_blockbuster);
            returnArray.add(videoEffect);
        }

		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 511);
			videoEffect.put("FLAVOUR_NAME", "Epic");
			videoEffect.put("normal_image", R.drawable.image_epic);
			returnArray.add(videoEffect);
		}

		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 512);
			videoEffect.put("FLAVOUR_NAME", "Old School");
			videoEffect.put("normal_image", R.drawable.image_oldschool);
			returnArray.add(videoEffect);
		}


		{
			videoEffect = new HashMap<String,Object>();
			videoEffect.put("FILTER_VIDEO_EFFECT", 513);
			videoEffect.put("FLAVOUR_NAME", "70s");
			videoEffect.put("normal_image", R.drawable.image_70s);
			returnArray.add(videoEffect);
		}
		{
			videoEffect = new HashMap<String,Object>();
			// ID 500 is the value that getFlavours and getFlavourMap use for their no-theme
			// entries.
			videoEffect.put("FILTER_VIDEO_EFFECT", 500);
			videoEffect.put("FLAVOUR_NAME", "No Effect");
			videoEffect.put("normal_image", R.drawable.icon_none);
			returnArray.add(videoEffect);
		}
		
		// The list order is the insertion order of the blocks above.
		return returnArray;
	}
	
	
	/**
	 * Ensures the voice-filter map is built, then looks up filterId. Returns null for an ID with
	 * no entry, such as any video-only filter ID like 10. The cast is unchecked because the map
	 * stores its values as Object.
	 */
	public static HashMap<String,Object> getVoiceFilter(final int filterId)
	{
		initVoiceFilters();
		// filterId is boxed to Integer, and HashMap matches keys with equals. Any int value
		// therefore finds the key stored from the same literal.
		return (HashMap<String,Object>)voiceFilters.get(filterId);
	}
	
	/**
	 * Builds the voice-filter map once, keyed by FILTER_ID. It covers IDs 49, 50 and 101 to 118,
	 * and adds ID 100, which getFilters does not contain. Its values are set separately from
	 * getFilters: for example, ID 50 has PITCH_VALUE 0 here but 100 there. Editing one table
	 * therefore does not change the other.
	 */
	private static void initVoiceFilters()
	{
		// Lazy build: only the first call fills the map, and later calls return straight away.
		if(voiceFilters == null) {
			voiceFilters = new HashMap<Integer, Object>();
			
			{
				//Baby
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// The first seven entries here have no IMAGE key, unlike their counterparts in
				// getFilters, so get("IMAGE") returns null for them.
				hashMap.put("FILTER_NAME","婴儿");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("PITCH_VALUE", 45);
				hashMap.put("FILTER_ID", 102);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", true);
				voiceFilters.put(102,hashMap);
			}
			
			{
				//Chipmunk
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","老栗鼠");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("PITCH_VALUE", 100);
				hashMap.put("FILTER_ID", 101);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", true);
				voiceFilters.put(101,hashMap);
			}

			
			{
				//None
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// ID 100 with APPLY_PITCH false, ECHO false and PITCH_VALUE 0 is the
				// default_filter_id used by most flavours.
				hashMap.put("FILTER_NAME","None");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("FILTER_ID", 100);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				voiceFilters.put(100,hashMap);
			}
			
			{
				//Scary
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","Scary");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 105);
				hashMap.put("PITCH_VALUE", -28);
				hashMap.put("ECHO", true);
				hashMap.put("APPLY_PITCH", true);
				hashMap.put("FILTER_TYPE", 0);
				voiceFilters.put(105,hashMap);
			}
			
			{
				//Echo
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","Echo");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 106);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", true);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FILTER_TYPE", 0);
				voiceFilters.put(106,hashMap);
			}
			
			{
				//fast forward
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","fast forward");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 49);
				hashMap.put("PITCH_VALUE", -100);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", true);
				hashMap.put("FILTER_TYPE", 1);
				voiceFilters.put(49,hashMap);
			}
			{
				//slow forward
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","slowmotion");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 50);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", true);
				hashMap.put("FILTER_TYPE", 1);
				voiceFilters.put(50,hashMap);
			}

			// The directory is read once, on the first build. IDs 109 to 112 keep that path for
			// the rest of the process.
			String flavour_dir = ResourcePaths.getSoundEffectsDir();

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","applause");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 107);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir()+FilePaths.SOUND_EFFECTS_FOLDER+"applause.mp3");
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(107,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","boing");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 108);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir()+FilePaths.SOUND_EFFECTS_FOLDER+"boing.mp3");
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(108,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","fail");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 109);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.FAIL_AUDIO));
				hashMap.put("RESOURCE_IS_ON_DEMAND", true);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(109,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","clap");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 110);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.CLAP_AUDIO));
				hashMap.put("RESOURCE_IS_ON_DEMAND", true);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(110,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","boo");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 111);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.BOO_AUDIO));
				hashMap.put("RESOURCE_IS_ON_DEMAND", true);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(111,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","giggle");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 112);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(flavour_dir, GlTexture.GIGGLE_AUDIO));
				hashMap.put("RESOURCE_IS_ON_DEMAND", true);
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(112,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","笑声");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 113);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir()+FilePaths.SOUND_EFFECTS_FOLDER+"laugh.mp3");
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(113,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","twang");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 114);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FilePaths.getBaseDir()+FilePaths.SOUND_EFFECTS_FOLDER+"twang.mp3");
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(114,hashMap);
			}

			// The theme-audio directory is read once here for IDs 115 to 118.
			String love_audio_dir = ResourcePaths.getThemeAudioDir();

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","KISS");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 115);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.KISS_AUDIO));
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(115,hashMap);
			}

			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","LOVEYOU");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 116);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.LOVEYOU_AUDIO));
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
 				voiceFilters.put(116,hashMap);
			}
			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("FILTER_NAME","XMAS");
				hashMap.put("FILTER_IMAGE", "path");
				hashMap.put("FILTER_ID", 117);
				hashMap.put("PITCH_VALUE", 0);
				hashMap.put("ECHO", false);
				hashMap.put("APPLY_PITCH", false);
				hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.XMAS_AUDIO));
				hashMap.put("FILTER_TYPE", 0);
				hashMap.put("IMAGE", R.drawable.sound_ia);
				voiceFilters.put(117,hashMap);
			}

			{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("FILTER_NAME","Ho Ho Ho");
			hashMap.put("FILTER_IMAGE", "path");
			hashMap.put("FILTER_ID", 118);
			hashMap.put("PITCH_VALUE", 0);
			hashMap.put("ECHO", false);
			hashMap.put("APPLY_PITCH", false);
			hashMap.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio_dir, GlTexture.HOHOHO_AUDIO));
			hashMap.put("FILTER_TYPE", 0);
			hashMap.put("IMAGE", R.drawable.sound_ia);
			voiceFilters.put(118,hashMap);
			}
		}
			
	}

	
	/**
	 * Returns a new list of nine flavour maps on each call. FLAVOUR_AUDIO_PATH holds either a
	 * String path or the Integer -1. The FX arrays hold filter IDs, default_filter_id names one
	 * filter, and FILTER_VIDEO_EFFECT names one video effect.
	 */
	public static ArrayList<HashMap<String,Object>> getFlavours()
	{
		ArrayList<HashMap<String,Object>> returnArray = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> flavour_chaplin = new HashMap<String,Object>();
        // The application context comes from DZDazzleApplication.getAppContext, and getFilesDir is
        // read on every call, so the paths reflect the current files directory.
        Context application = DZDazzleApplication.getAppContext();
        ContextWrapper contextWrapper = new ContextWrapper(application);
        // Flavour file names such as "chaplin.mp3" are appended straight after FLAVOUR_FOLDER,
        // with no separator added here.
        String path = contextWrapper.getFilesDir().getPath() +FilePaths.FLAVOUR_FOLDER;

		{
			//CHAPLIN
			flavour_chaplin.put("FLAVOUR_NAME", "Chaplin");
			// default_filter_id refers to a FILTER_ID. Chaplin uses 49, while Sci-Fi, 8mm,
			// Lovestruck, Christmas, HipHop and None use 100, which exists only in the
			// voice-filter map.
			flavour_chaplin.put("default_filter_id", 49);
			flavour_chaplin.put("FLAVOUR_ID", 401);
			flavour_chaplin.put("FLAVOUR_AUDIO_PATH", path+"chaplin.mp3");
			flavour_chaplin.put("background_color", R.color.chaplin);
			flavour_chaplin.put("FILTER_SELECTED", false);
			flavour_chaplin.put("SEEK_VALUE",100);
			flavour_chaplin.put("background_color",R.color.chaplin);
			flavour_chaplin.put("FILTER_VIDEO_EFFECT", 501);
			flavour_chaplin.put("normal_image", R.drawable.image_chaplin);
			flavour_chaplin.put("overlay_image", R.drawable.musicicon_themes_normal);
			//Set Edit Filter
			flavour_chaplin.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{113,110,111,107,108,114,112,109});
			// The EDIT and LIVE video lists hold the same IDs in the same order for Chaplin. The
			// audio lists differ, though: the edit list holds sound effects 107 to 114, while the
			// live list holds voice filters 102, 105 and 106.
			flavour_chaplin.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{49,50,15,13,12,24,19,25,17,10,18,11,16});
			//Set Live Filter
			flavour_chaplin.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			// The live video list matches the edit video list for this flavour.
			flavour_chaplin.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{49,50,15,13,12,24,19,25,17,10,18,11,16});

			// FLAVOUR_ACTIONS_FX mixes video filter IDs (12, 11, 18, 10) with the audio echo
			// filter 106 in one array.
			flavour_chaplin.put("FLAVOUR_ACTIONS_FX", new int[]{12,11,18,106,10});

			returnArray.add(flavour_chaplin);
		}
		
		{
			HashMap<String,Object> flavour = new HashMap<>();
			//SCI-FI
			flavour.put("FLAVOUR_NAME", "Sci-Fi");
			// Sci-Fi defaults to ID 100 and uses video effect 508.
			flavour.put("default_filter_id", 100);
			flavour.put("FLAVOUR_ID", 406);
			flavour.put("FLAVOUR_AUDIO_PATH", path+"sci_fi.mp3");
			flavour.put("FILTER_VIDEO_EFFECT", 508);
			flavour.put("FILTER_SELECTED", false);
			flavour.put("background_color", R.color.sci_fi);
			flavour.put("SEEK_VALUE", 100);
			flavour.put("normal_image", R.drawable.image_scifi);
			flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
			flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,14,19,13,25,17,24,18,6,11,10,16,7});
			flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,14,19,13,25,17,24,18,6,11,10,16,7});
			flavour.put("FLAVOUR_ACTIONS_FX", new int[]{11,106,18,19,16});


			returnArray.add(flavour);	
		}
		
		{
			//EIGHT_MM
			HashMap<String, Object> flavour = new HashMap<String, Object>();
			// 8mm uses the same three live and edit audio filters as Sci-Fi, and its video lists
			// contain the same IDs in a different order.
			flavour.put("FLAVOUR_NAME", "8mm");
			flavour.put("default_filter_id", 100);
			flavour.put("FLAVOUR_AUDIO_PATH", path+"eight_mm.mp3");
			flavour.put("FILTER_VIDEO_EFFECT", 504);
			flavour.put("FLAVOUR_ID", 403);
			flavour.put("background_color", R.color.eight_mm);
			flavour.put("FILTER_SELECTED", false);
			flavour.put("SEEK_VALUE", 100);
			flavour.put("normal_image", R.drawable.image_8mm);
			flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
			flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,15,49,13,12,24,25,19,17,10,18,11,16});
			flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,15,49,13,12,24,25,19,17,10,18,11,16});
			flavour.put("FLAVOUR_ACTIONS_FX", new int[]{18,106,10});

			returnArray.add(flavour);
		}
		
		{
			//HAUNTED
			HashMap<String, Object> flavour = new HashMap<String, Object>();
			// Haunted puts 105 first in its live audio list, while the edit list starts with 102.
			// The order in each array is kept as written.
			flavour.put("FLAVOUR_NAME", "Haunted");
			flavour.put("FLAVOUR_AUDIO_PATH", path+"haunted.mp3");
			flavour.put("FILTER_VIDEO_EFFECT", 502);
			flavour.put("FLAVOUR_ID", 402);
			flavour.put("FILTER_SELECTED",false);
			flavour.put("SEEK_VALUE", 100);
			flavour.put("default_filter_id", 50);
			flavour.put("background_color", R.color.haunted);
			flavour.put("normal_image", R.drawable.image_haunted);
			flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
			flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,15,25,13,12,24,17,49,18,10,7,11,16});
			flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{105,102,106});
			flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,15,25,13,12,24,17,49,18,10,7,11,16});
			flavour.put("FLAVOUR_ACTIONS_FX", new int[]{18,16,106,24});
			returnArray.add(flavour);
		}

		// Read on every call here, unlike the cached tables, so Lovestruck and Christmas always
		// get the current theme-audio directory.
		String love_audio = ResourcePaths.getThemeAudioDir();

        {
			//LOVESTRUCK
			HashMap<String,Object> flavour_lovestruck = new HashMap<String,Object>();
			// Lovestruck's edit audio list uses the theme sounds 115 and 116 plus 108 and 107. Its
			// video lists include the theme video filters 41, 42, 44 and 45.
			flavour_lovestruck.put("FLAVOUR_NAME", "Lovestruck");
			flavour_lovestruck.put("FLAVOUR_ID",  407);
			flavour_lovestruck.put("FILTER_VIDEO_EFFECT", 517);

			flavour_lovestruck.put("default_filter_id", 100);
			flavour_lovestruck.put("SEEK_VALUE", 100);
			flavour_lovestruck.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio, GlTexture.LOVE_AUDIO));
			flavour_lovestruck.put("FILTER_SELECTED", false);
			flavour_lovestruck.put("normal_image", R.drawable.image_lovestruck);
			flavour_lovestruck.put("overlay_image", R.drawable.musicicon_themes_normal);
			//Set Edit Filter
			flavour_lovestruck.put("RESOURCE_IS_ON_DEMAND", true);
			// In this list, RESOURCE_IS_ON_DEMAND is set only on Lovestruck and Christmas. For the
			// other entries, get returns null.
			flavour_lovestruck.put("background_color", R.color.lovestruck);
			flavour_lovestruck.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{115,116,108,107});
			flavour_lovestruck.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{45,44,42,41,50,49,15,19,25,23,14,11,10,6});

			//Set Live Filter
			flavour_lovestruck.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour_lovestruck.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{45,44,42,41,50,49,15,19,25,23,14,11,10,6});

			flavour_lovestruck.put("FLAVOUR_ACTIONS_FX", new int[]{11,10,19});

			returnArray.add(flavour_lovestruck);
		}

        {
            HashMap<String,Object> flavour_christmas = new HashMap<>();
            //CHRISTMAS
            flavour_christmas.put("FLAVOUR_NAME", "Christmas");
            // Christmas pairs video effect 518 with the theme sounds 117 and 118 and the video
            // filters 46, 47 and 48.
            flavour_christmas.put("FLAVOUR_ID",  408);
            flavour_christmas.put("FILTER_VIDEO_EFFECT", 518);
            flavour_christmas.put("default_filter_id", 100);
            flavour_christmas.put("SEEK_VALUE", 100);
            flavour_christmas.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(love_audio, GlTexture.JINGLE_BELL_AUDIO));
            flavour_christmas.put("FILTER_SELECTED", false);
            flavour_christmas.put("normal_image", R.drawable.image_christmas);
            flavour_christmas.put("overlay_image", R.drawable.musicicon_themes_normal);
            //Set Edit Filter
            flavour_christmas.put("RESOURCE_IS_ON_DEMAND", true);
            flavour_christmas.put("background_color", R.color.christmas);
            flavour_christmas.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{117,118});
            flavour_christmas.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,47,46,48,24,17,11,16});
            //Set Live Filter
            flavour_christmas.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
            flavour_christmas.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,47,46,48,24,17,11,16});
            flavour_christmas.put("FLAVOUR_ACTIONS_FX", new int[]{11,19});

            returnArray.add(flavour_christmas);
        }

		{
			HashMap<String,Object> flavour_funny = new HashMap<String,Object>();
			//FUNNYTALK
			flavour_funny.put("FLAVOUR_NAME", "Funnytalk");
			// Funnytalk is the only flavour here whose default is a pitch filter, ID 101.
			flavour_funny.put("default_filter_id", 101);
			flavour_funny.put("FLAVOUR_ID", 404);
			flavour_funny.put("FILTER_VIDEO_EFFECT", 505);
			// The Integer -1 replaces a path string. Casting FLAVOUR_AUDIO_PATH to String without
			// a type check would throw ClassCastException for this entry and for None.
			flavour_funny.put("FLAVOUR_AUDIO_PATH", -1);
			flavour_funny.put("FILTER_SELECTED", false);
			// SEEK_VALUE is 50 for Funnytalk and None, and 100 for every other entry in this list.
			flavour_funny.put("SEEK_VALUE",50);
			flavour_funny.put("background_color",R.color.funny_talk);
			flavour_funny.put("normal_image", R.drawable.image_funnytalk);
			flavour_funny.put("overlay_image", R.drawable.musicicon_themes_normal);

			//Set Edit Filter
			flavour_funny.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{101,105,102,106,108,114,112,109,113,110,111,107});
			// Funnytalk's live video list adds 25, which its edit list does not contain, so the
			// two lists are not interchangeable here.
			flavour_funny.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,13,12,19,17,24,16,6,7});

			//Set Live Filter
			flavour_funny.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{101,102,105,106});
			flavour_funny.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,25,13,12,19,17,24,16,6,7});

			flavour_funny.put("FLAVOUR_ACTIONS_FX", new int[]{106,11,13,17,24});

			returnArray.add(flavour_funny);
		}

        {
            HashMap<String,Object> flavour_hiphop = new HashMap<String,Object>();
            //HIPHOP
            flavour_hiphop.put("FLAVOUR_NAME", "HipHop");
            flavour_hiphop.put("default_filter_id", 100);
            flavour_hiphop.put("FLAVOUR_ID", 405);
            flavour_hiphop.put("FLAVOUR_AUDIO_PATH",path+"hip_hop.mp3");
            flavour_hiphop.put("FILTER_SELECTED", false);
            flavour_hiphop.put("SEEK_VALUE", 100);
            flavour_hiphop.put("normal_image", R.drawable.image_hiphop);
            flavour_hiphop.put("background_color",R.color.hip_hop);
			flavour_hiphop.put("FILTER_VIDEO_EFFECT", 507);
			flavour_hiphop.put("overlay_image", R.drawable.musicicon_themes_normal);

            //Set Edit Filter
            flavour_hiphop.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			// HipHop has the longest themed video list, eighteen IDs, with the same contents for
			// edit and live.
			flavour_hiphop.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12,15,50,49,17,19,13,25,24,8,1,14,6,18,11,16,10,7});

			//Set Live Filter
            flavour_hiphop.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106});
			flavour_hiphop.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12,15,50,49,17,19,13,25,24,8,1,14,6,18,11,16,10,7});

			flavour_hiphop.put("FLAVOUR_ACTIONS_FX", new int[]{6,12,11,18,19,17,106,16});

            returnArray.add(flavour_hiphop);
        }
        
        {
			// The no-theme entry has FLAVOUR_ID 0. It is the only entry in this list with
			// FILTER_SELECTED true, and the only one with FLAVOUR_IMAGE and no overlay_image.
			HashMap<String,Object> flavour = new HashMap<>();
			flavour.put("FLAVOUR_NAME", "None");
			flavour.put("FLAVOUR_IMAGE", "path");
			flavour.put("FILTER_SELECTED", true);
			flavour.put("background_color",R.color.white);
			flavour.put("FLAVOUR_ID", 0);

			//Set Edit Filter
			flavour.put("default_filter_id", 100);
			// The widest filter sets: twelve audio IDs for editing and twenty-three video IDs,
			// shared by edit and live.
			flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105,102,106,101,113,110,111,107,108,114,112,109});
			flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});

			//Set Live Filter
			flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106,101});
			flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});
			// The key is present with a null value, so containsKey returns true while get returns
			// null. Code iterating this array must handle null.
			flavour.put("FLAVOUR_ACTIONS_FX", null);
			flavour.put("background_color",R.color.no_theme_color);
			flavour.put("FILTER_VIDEO_EFFECT", 500);
			// As with Funnytalk, the Integer -1 stands where the other entries have a path string.
			flavour.put("FLAVOUR_AUDIO_PATH", -1);
			flavour.put("SEEK_VALUE",50);
			flavour.put("normal_image", R.drawable.icon_none);

			returnArray.add(flavour);
		}
		// The list order is the insertion order above, ending with the no-theme entry.
		return returnArray;
		
	}
		
	/**
	 * Ensures the flavour map is built and returns the entry for flavourId, or null when no entry
	 * exists, for example 999. The cast is unchecked because the map stores its values as Object.
	 */
	public static HashMap<String,Object> getFlavour(final int flavourId)
	{
		getFlavourMap();
		return (HashMap<String,Object>)flavours.get(flavourId);		
	}
	
	/**
	 * Builds the flavour map once and returns the shared map itself. Its entries are set
	 * separately from getFlavours, so the same ID can hold different values: 404 has
	 * default_filter_id 100 and effect 500 here, but 101 and 505 in getFlavours.
	 * FLAVOUR_AUDIO_PATH here is either an R.raw int, -1 or a path string.
	 */
	public static HashMap<Integer,Object> getFlavourMap (){

		if(flavours == null) {
			flavours = new HashMap<>();

			{
				// The entries for IDs 0 and 400 are the only ones in this map with the FX arrays.
				// For 401 to 408, get on the EDIT, LIVE and ACTIONS keys returns null.
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "ORIGINAL");
				flavour.put("FLAVOUR_IMAGE", "path");
                flavour.put("FILTER_SELECTED", true);
				// The entry sets FLAVOUR_ID to the same number it is stored under, 0, and every
				// other entry in this map follows the same pattern.
				flavour.put("FLAVOUR_ID", 0);

				//Set Edit Filter
				flavour.put("default_filter_id", 100);
				flavour.put("FLAVOUR_AUDIO_PATH", -1);
				flavour.put("SEEK_VALUE",50);
				flavour.put("FILTER_VIDEO_EFFECT", 500);
				flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105,102,106,101,113,110,111,107,108,114,112,109});
				flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});

				//Set Live Filter
				flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106,101});
				flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});
				// The key is stored with a null value, so get returns null.
				flavour.put("FLAVOUR_ACTIONS_FX", null);
				flavour.put("FLAVOUR_ACTIONS_FX", null);

				flavours.put(0,flavour);
			}

			{
				//Set Edit Filter
				HashMap<String,Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "CUSTOM");
				flavour.put("FLAVOUR_IMAGE", "path");
				// ID 400 exists only in this map, with SEEK_VALUE 0 and no audio path.
				flavour.put("FLAVOUR_ID", 400);
				flavour.put("FLAVOUR_AUDIO_PATH", -1);
				flavour.put("FILTER_SELECTED",false);
				flavour.put("SEEK_VALUE", 0);
				flavour.put("FILTER_VIDEO_EFFECT", 500);
				flavour.put("default_filter_id", 100);
				flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105,102,106,101,113,110,111,107,108,114,112,109});
				flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});

				//Set Live Filter
				flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102,105,106,101});
				flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50,49,15,12,13,24,17,19,25,8,1,14,43,21,22,23,10,11,6,16,18,35,7});
				flavour.put("FLAVOUR_ACTIONS_FX", null);

				flavours.put(400,flavour);
			}

			{
				//CHAPLIN
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "CHAPLIN");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("FLAVOUR_ID", 401);
				flavour.put("default_filter_id", 49);
				// Here the audio is a raw resource ID, an int, whereas getFlavours gives a
				// file-path string for the same ID 401.
				flavour.put("FLAVOUR_AUDIO_PATH", R.raw.charlie_chaplin_filter);

				flavour.put("FILTER_SELECTED", false);
				flavour.put("SEEK_VALUE", 100);
				flavour.put("FILTER_VIDEO_EFFECT", 501);

				flavours.put(401, flavour);
			}

			{
				//8MM
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "8MM");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("default_filter_id", 100);
				flavour.put("FLAVOUR_AUDIO_PATH", R.raw.eight_mm);
				flavour.put("FILTER_VIDEO_EFFECT", 504);
				flavour.put("FLAVOUR_ID", 403);

                flavour.put("FILTER_SELECTED",false);
				flavour.put("SEEK_VALUE",100);
				flavours.put(403, flavour);
			}

			{
				//HAUNTED
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "HAUNTED");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("default_filter_id", 50);
				flavour.put("FLAVOUR_AUDIO_PATH", R.raw.dazzle_haunted_track);
				flavour.put("FILTER_VIDEO_EFFECT", 502);
				flavour.put("FLAVOUR_ID", 402);

                flavour.put("FILTER_SELECTED",false);
				flavour.put("SEEK_VALUE", 100);
				flavours.put(402, flavour);
			}

			{
				//FUNNYTALK
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "FUNNY TALKS");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("default_filter_id", 100);
				// In this map, 404 uses default_filter_id 100 and video effect 500.
				flavour.put("FLAVOUR_ID", 404);
				flavour.put("FILTER_VIDEO_EFFECT", 500);
				flavour.put("FLAVOUR_AUDIO_PATH", -1);
				flavour.put("FILTER_SELECTED", false);
				flavour.put("SEEK_VALUE", 100);
				flavours.put(404,flavour);
			}

			{
				//HIPHOP
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "HIP HOP");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("default_filter_id", 100);
				flavour.put("FLAVOUR_ID", 405);
				// HipHop here uses video effect 500, while getFlavours gives 507 for the same ID
				// 405.
				flavour.put("FLAVOUR_AUDIO_PATH", R.raw.hip_hop);
				flavour.put("FILTER_VIDEO_EFFECT", 500);

                flavour.put("FILTER_SELECTED", false);
				flavour.put("SEEK_VALUE", 100);

				flavours.put(405, flavour);
			}

			{
				//SCI-FI
				HashMap<String, Object> flavour = new HashMap<>();
				flavour.put("FLAVOUR_NAME", "SCI-FI");
				flavour.put("FLAVOUR_IMAGE", "path");
				flavour.put("default_filter_id", 100);
				flavour.put("FLAVOUR_ID", 406);
				flavour.put("FLAVOUR_AUDIO_PATH", R.raw.scifi);
				flavour.put("FILTER_VIDEO_EFFECT", 508);

				flavour.put("FILTER_SELECTED", false);
				flavour.put("SEEK_VALUE", 100);

				flavours.put(406, flavour);
			}

            // Read once, when the map is first built. Entries 407 and 408 keep this path even if
            // the theme-audio directory changes later.
            String tutorial_audio = ResourcePaths.getThemeAudioDir();
            {
                //LOVESTRUCK
                HashMap<String, Object> flavour = new HashMap<>();
                flavour.put("FLAVOUR_NAME", "Lovestruck");
                flavour.put("FLAVOUR_IMAGE", "path");
                flavour.put("FLAVOUR_ID",  407);
				flavour.put("FILTER_VIDEO_EFFECT", 517);

                flavour.put("default_filter_id", 100);
                flavour.put("SEEK_VALUE", 100);
				// A String path built with FileHelper, unlike the int resource IDs used for 401 to
				// 406 in this map.
				flavour.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(tutorial_audio, GlTexture.LOVE_AUDIO));
                flavour.put("FILTER_SELECTED", false);
                flavour.put("RESOURCE_IS_ON_DEMAND", true);

                flavours.put(407,flavour);

            }

            {
                //CHRISTMAS
                HashMap<String, Object> flavour = new HashMap<>();
                flavour.put("FLAVOUR_NAME", "Christmas");
                flavour.put("FLAVOUR_IMAGE", "path");
                flavour.put("FLAVOUR_ID",  408);
                flavour.put("FILTER_VIDEO_EFFECT", 518);

                flavour.put("default_filter_id", 100);
                flavour.put("SEEK_VALUE", 100);
                flavour.put("FLAVOUR_AUDIO_PATH", FileHelper.getFilePath(tutorial_audio, GlTexture.JINGLE_BELL_AUDIO));
                flavour.put("FILTER_SELECTED", false);
                flavour.put("RESOURCE_IS_ON_DEMAND", true);

                flavours.put(408,flavour);

            }


		}

		// Returns the cached map itself, so changes made by any caller are visible through
		// getFlavour afterwards.
		return flavours;
	}


}
