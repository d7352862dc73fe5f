/*
 * Told when an instant action's video, audio or text effect ends.
 */
package com.obnevex.vizmato.encoder;

public interface PlaybackEventListener {
    void onEndOfVideoInstantAction();

    void onEndOfAudioInstantAction();

    void onEndOfTextInstantAction();
}
