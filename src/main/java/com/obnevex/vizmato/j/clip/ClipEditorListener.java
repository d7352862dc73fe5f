/*
 * Callbacks ClipEditor uses to move playback and signal a changed clip list.
 */
package com.obnevex.vizmato.j.clip;

public interface ClipEditorListener {
    void onSeekTo(long position);
    void onClipsChanged();
}
