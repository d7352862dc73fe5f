/*
 * Queries MediaStore's external audio table for files flagged as music, sorted by title, and turns
 * each row into a local AudioTrack2 with title, artist, duration and file path.
 */
package com.obnevex.vizmato.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obnevex.vizmato.track.AudioTrack2;

import java.util.ArrayList;

/**
 * Reads the device's music library through MediaStore: every audio file marked as music, by
 * title. Needs the storage read permission.
 */
public class MusicLibraryLoader {

    /**
     * Column order matters, because loadTracks reads the columns by index 0 to 3.
     */
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    public ArrayList<AudioTrack2> loadTracks(Context context) {
        ArrayList<AudioTrack2> tracks = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return tracks;
        }
        try {
            while (cursor.moveToNext()) {
                AudioTrack2 track = new AudioTrack2();
                track.setTitle(cursor.getString(0));
                track.setArtist(cursor.getString(1));
                track.setDuration(cursor.getLong(2));
                track.setPath(cursor.getString(3));
                track.setLocal(true);
                tracks.add(track);
            }
        } finally {
            // Closed in finally, so a failing read does not leave the cursor open.
            cursor.close();
        }
        return tracks;
    }
}
