/*
 * Pairs a tag's numeric id with its display name, built from parsed JSON.
 */
package com.obnevex.vizmato.YouTubeExplorer;

public class Tag {
    public String tagName;
    public int tagId;

    Tag(int tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }
}
