package com.obnevex.vizmato.track;

import com.google.gson.annotations.SerializedName;

/**
 * One music track of the picker: a device song, a bundled Viztunes track or a genre store track.
 * Store tracks come from a genre's JSON list (by field name, "folder" for the folder) and carry the S3 bucket
 * and key they download from; a track without a remote source is local. Selection is kept on the
 * track itself.
 */
public class AudioTrack2 {

    private int id;
    private String title;
    private String artist;
    private long duration;
    private String genre;
    @SerializedName("folder")
    private String folderName;
    private String bucket;
    private String key;

    private transient String path;
    private transient boolean local;
    private transient boolean selected;
    private transient int startPosition;

    public AudioTrack2() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** The second line of a Viztunes row: the artist. */
    public String getDescription() {
        return artist;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /** Where the track plays from; for a store track, where its download lands. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Where playback of the track starts, in milliseconds. */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /** The S3 key the track downloads from; null for a local or bundled track. */
    public String getRemoteSource() {
        return key;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}
