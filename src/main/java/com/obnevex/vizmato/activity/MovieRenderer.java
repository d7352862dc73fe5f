package com.obnevex.vizmato.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.audioprocessing.PcmResampler;
import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;
import com.obnevex.vizmato.decoder.SoundFile;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.encoder.TimeScaler;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato_framework.gl.GlUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Shows the edited movie through one VideoPlayback, as the player and the export both do. The
 * picture at a movie position (ms) is the frame of the clip under it, the cut parts left out, with
 * the movie's flavour, the pulse video effect and the caption there. The sound runs clip after
 * clip with the flavour's voice, or the pulse voice there, a pulse sound effect and the music mixed
 * in. Fast (49) and slow (50), held or the flavour's voice, play at twice and half the pace, frames
 * and sound together: the sound is resampled and its times scaled (TimeScaler), so the voice that
 * compensates the pitch sounds at its own height. The picture is drawn on the thread whose GL
 * context is current; the sound may be mixed on another thread. Timeline lookups hold the
 * timeline's lock, as the pulse effects' writes do.
 */
class MovieRenderer implements MediaDataListener {

    /** The colour track's value with no pulse voice or sound effect: the "None" voice. */
    private static final int NO_VOICE = 100;
    private static final int FAST = 49;
    private static final int SLOW = 50;
    private static final int NO_OVERLAY = 200;
    private static final int TEXT_OVERLAY = 201;

    private final Movie movie;
    private final ClipTimeline timeline;
    private final VideoPlayback playback;

    // picture: each frame is drawn onto a surface over an external texture, as a decoder would
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private String retrieverPath;
    private HashMap<String, Object> flavour;
    private final int frameTexture;
    private final SurfaceTexture frameSurfaceTexture;
    private final Surface frameSurface;
    private final float[] frameMatrix = new float[16];

    // sound
    private ClipSegment soundClip;
    private MediaReader reader;
    private boolean clipEnded;
    private long soundPosition;
    private int bytesPerSecond = 44100 * 2 * 2;
    private String musicPath;
    private SoundFile music;
    private SoundFile soundEffect;
    private int soundEffectId = NO_VOICE;
    /** Movie time to the time the sound is heard at, scaled in the fast and slow stretches. */
    private TimeScaler soundClock = new TimeScaler(1);

    MovieRenderer(Movie movie, VideoPlayback playback) {
        this.movie = movie;
        this.timeline = movie.getTimeline();
        this.playback = playback;
        frameTexture = GlUtils.createExternalTexture();
        frameSurfaceTexture = new SurfaceTexture(frameTexture);
        frameSurface = new Surface(frameSurfaceTexture);
    }

    /** Draws the picture at a movie position; false when the clip gives no frame there. */
    boolean drawFrame(long position) {
        HashMap<String, Object> current = movie.getFlavour();
        if (current != flavour) {
            flavour = current;
            playback.setParams(current);
        }
        ClipSegment clip;
        int effect;
        Effect caption;
        long clipTime;
        synchronized (timeline) {
            clip = timeline.findClip(position);
            if (clip == null) return false;
            effect = timeline.getPanAt(position);
            caption = timeline.getOverlayAt(position);
            clipTime = clipTime(clip, position);
        }
        playback.isSupportedEffect(effect);
        playback.seekTo(caption != null ? TEXT_OVERLAY : NO_OVERLAY);
        playback.setSource(caption);
        if (!clip.getName().equals(retrieverPath)) {
            retriever.setDataSource(clip.getName());
            retrieverPath = clip.getName();
        }
        Bitmap frame = retriever.getFrameAtTime(clipTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null) return false;
        frameSurfaceTexture.setDefaultBufferSize(frame.getWidth(), frame.getHeight());
        Canvas canvas = frameSurface.lockCanvas(null);
        canvas.drawBitmap(frame, 0, 0, null);
        frameSurface.unlockCanvasAndPost(canvas);
        frame.recycle();
        frameSurfaceTexture.updateTexImage();
        frameSurfaceTexture.getTransformMatrix(frameMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        playback.drawFrame(frameTexture, frameMatrix);
        return true;
    }

    /** The time in the clip's own footage shown at a movie position: the cut parts are passed over. */
    private long clipTime(ClipSegment clip, long position) {
        long time = position - clip.getStart();
        if (movie.leavesCutsOut()) {
            for (CutSegment cut : clip.getCuts()) {
                if (cut.getCutStart() <= time) time += cut.getDuration();
            }
        }
        return time;
    }

    /** The movie time (µs) of a time (µs) in the clip's own footage; -1 inside a cut part. */
    private long movieTimeUs(ClipSegment clip, long clipTimeUs) {
        long time = clipTimeUs;
        if (movie.leavesCutsOut()) {
            for (CutSegment cut : clip.getCuts()) {
                if (cut.getCutEnd() * 1000 <= clipTimeUs) {
                    time -= cut.getDuration() * 1000;
                } else if (cut.getCutStart() * 1000 <= clipTimeUs) {
                    return -1;
                }
            }
        }
        return clip.getStart() * 1000 + time;
    }

    /** Starts the sound over at a movie position, in the clip under it. */
    void seekSound(long position) {
        soundClock = new TimeScaler(1);
        String path = movie.getMusicPath();
        if (path == null ? musicPath != null : !path.equals(musicPath)) {
            if (music != null) music.release();
            musicPath = path;
            music = path == null ? null : SoundFile.open(Uri.parse(path).getPath(), true);
        }
        endSoundEffect();
        synchronized (timeline) {
            ClipSegment clip = timeline.findClip(position);
            openClip(clip, clip == null ? 0 : clipTime(clip, position));
        }
    }

    private void openClip(ClipSegment clip, long clipTime) {
        if (reader != null) reader.release();
        reader = null;
        soundClip = clip;
        clipEnded = true;
        if (clip == null) return;
        soundPosition = movieTimeUs(clip, clipTime * 1000) / 1000;
        reader = new MediaReader(this, 0);
        try {
            reader.open(new File(clip.getName()));
            if (clipTime > 0) reader.seekTo(clipTime * 1000);
            clipEnded = false;
        } catch (IOException e) {
            // A clip without sound adds none.
            reader.release();
            reader = null;
        }
    }

    /** Mixes and hands on the sound up to a movie position; returns the position it reached. */
    long readSound(long until) {
        while (soundClip != null && soundPosition < until) {
            if (!clipEnded) {
                reader.decodeNext();
                continue;
            }
            synchronized (timeline) {
                int next = timeline.indexOfClip(soundClip) + 1;
                openClip(next > 0 && next < timeline.getClipCount() ? timeline.getClip(next) : null, 0);
            }
        }
        return soundPosition;
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
        }
    }

    @Override
    public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
        long timeUs;
        synchronized (timeline) {
            timeUs = movieTimeUs(soundClip, timestamp);
        }
        // Blocks inside a cut of the clip leave the movie.
        if (timeUs < 0) return;
        int voice = voiceAt(movie, timeUs / 1000);
        int pace = pace(voice);
        long heardUs = soundClock.filter(timeUs);
        soundClock.setMode(pace);
        // a fast block is heard in half its samples, a slow one in twice as many
        byte[] block = pace == 1 ? Arrays.copyOf(data, size)
                : PcmResampler.resample(data, size, 16, pace == 2 ? 2 : 1, pace == 2 ? 1 : 2, false);
        short[] pcm = new short[block.length / 2];
        AudioProcessor.byteToShort(block, pcm);
        mix(pcm, timeUs, heardUs, voice);
        soundPosition = (timeUs + size * 1000000L / bytesPerSecond) / 1000;
    }

    @Override
    public void onRewind() {
        clipEnded = true;
    }

    /** The TimeScaler mode of a voice's pace: fast halves the time a stretch takes, slow doubles it. */
    static int pace(int voice) {
        return voice == FAST ? 2 : voice == SLOW ? 0 : 1;
    }

    /** The voice at a movie position (ms): a held fast or slow, else the held voice, else the flavour's. */
    static int voiceAt(Movie movie, long position) {
        ClipTimeline timeline = movie.getTimeline();
        synchronized (timeline) {
            int speed = timeline.getPanAt(position);
            if (speed == FAST || speed == SLOW) return speed;
            int pulse = timeline.getSpeedAt(position);
            HashMap<String, Object> voice = FilterRepository.getVoiceFilter(pulse);
            if (voice != null && voice.get("FLAVOUR_AUDIO_PATH") == null && pulse != NO_VOICE) return pulse;
        }
        Object id = movie.getFlavour().get("default_filter_id");
        return id instanceof Integer ? (Integer) id : NO_VOICE;
    }

    /** One block of the movie's sound at a movie time (µs), heard at heardUs, with the voice and what is mixed in. */
    private void mix(short[] pcm, long timeUs, long heardUs, int voice) {
        int pulse;
        synchronized (timeline) {
            pulse = timeline.getSpeedAt(timeUs / 1000);
        }
        HashMap<String, Object> held = FilterRepository.getVoiceFilter(pulse);
        Object effectPath = held == null ? null : held.get("FLAVOUR_AUDIO_PATH");
        playback.updateFilter(FilterRepository.getVoiceFilter(voice));
        if (effectPath == null) {
            endSoundEffect();
        } else if (pulse != soundEffectId) {
            endSoundEffect();
            soundEffectId = pulse;
            soundEffect = SoundFile.open(String.valueOf(effectPath), false);
        }
        short[] background = music == null ? null : music.next(pcm.length);
        if (soundEffect != null) {
            short[] effect = soundEffect.next(pcm.length);
            if (background == null) {
                background = effect;
            } else {
                for (int i = 0; i < background.length; i++) {
                    background[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, background[i] + effect[i]));
                }
            }
            if (soundEffect.isFinished()) {
                // The effect is not heard again while its part of the timeline lasts.
                soundEffect.release();
                soundEffect = null;
                playback.notifyEndOfAudio();
            }
        }
        playback.mixAudio(pcm, heardUs, background);
    }

    private void endSoundEffect() {
        if (soundEffect != null) soundEffect.release();
        soundEffect = null;
        soundEffectId = NO_VOICE;
    }

    /** Frees the sound's decoders; the thread mixing the sound calls it. */
    void releaseSound() {
        if (reader != null) reader.release();
        reader = null;
        soundClip = null;
        endSoundEffect();
        if (music != null) music.release();
        music = null;
        musicPath = null;
    }

    /** Frees the picture's objects; the thread drawing the picture calls it. */
    void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        frameSurface.release();
        frameSurfaceTexture.release();
        GlUtils.deleteTexture(frameTexture);
    }
}
