package com.obnevex.vizmato.track;

/**
 * One entry of the server's recommended list (read with Gson); its thumbnail is fetched from the
 * cloud by StartupService.
 */
public class GenreItem {

    private String thumbnailName;

    public String getThumbnailName() {
        return thumbnailName;
    }
}
