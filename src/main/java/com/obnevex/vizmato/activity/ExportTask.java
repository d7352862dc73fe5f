package com.obnevex.vizmato.activity;

import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.encoder.ErrorListener;
import com.obnevex.vizmato.encoder.MovieEncoder;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato.medialibrary.TrackSource;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.WindowSurface;

import java.io.File;

/**
 * Writes the edited movie to a file through the app's encoder, shown as the player shows it (a
 * MovieRenderer over a VideoPlayback): its frames, clip after clip without the cut parts, with the
 * flavour, the pulse effects and the caption, drawn onto the encoder's input surface; its sound
 * with the voices, sound effects and the music (looped). A fast stretch is presented in half its
 * time and a slow one in twice it (the encoder's TimeScaler), as its sound is heard. Runs on its own
 * thread and reports to the edit screen on the main thread.
 */
class ExportTask implements Runnable, TrackSource, ErrorListener {

    private static final int VIDEO_BIT_RATE = 2000000;
    private static final int FRAME_RATE = 30;

    private final DZEditActivity activity;
    private final Movie movie;
    private final File output;
    private final int width;
    private final int height;
    private MovieEncoder encoder;

    ExportTask(DZEditActivity activity, Movie movie, File output, int width, int height) {
        this.activity = activity;
        this.movie = movie;
        this.output = output;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        output.getParentFile().mkdirs();
        encoder = new MovieEncoder(this);
        encoder.prepare(output);
        encoder.startEncoding(width, height, VIDEO_BIT_RATE);
        EglCore eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        WindowSurface surface = new WindowSurface(eglCore, encoder.getInputSurface(), false);
        surface.makeCurrent();
        VideoPlayback playback = new VideoPlayback(0, this, 100, FilterRepository.getFlavour(0), true);
        playback.setViewport(width, height);
        playback.start();
        MovieRenderer renderer = new MovieRenderer(movie, playback);
        renderer.seekSound(0);
        long duration = movie.getTimeline().getDuration();
        for (long frame = 0; frame * 1000 / FRAME_RATE < duration; frame++) {
            long position = frame * 1000 / FRAME_RATE;
            renderer.readSound(position);
            long presented = encoder.computeTimestamp(position * 1000000L);
            // the pace here scales the time to the next frame
            encoder.applyAudioEffect(MovieRenderer.voiceAt(movie, position));
            if (renderer.drawFrame(position)) {
                surface.setPresentationTime(presented);
                surface.swapBuffers();
                encoder.setPaused(false);
            }
        }
        renderer.readSound(Long.MAX_VALUE);
        renderer.releaseSound();
        renderer.release();
        playback.release(true);
        surface.release();
        eglCore.release();
        encoder.pauseRecording();
        encoder.requestStop();
    }

    @Override
    public void onAudioProcessed(byte[] pcm, long timestamp) {
        encoder.writeFrame(pcm, timestamp);
    }

    /** The encoder hands over the finished file's path, or an error message. */
    @Override
    public boolean onErrorMessage(final String message) {
        final boolean saved = output.getAbsolutePath().equals(message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    activity.onExported(output);
                } else {
                    activity.onExportFailed(message);
                }
            }
        });
        return true;
    }
}
