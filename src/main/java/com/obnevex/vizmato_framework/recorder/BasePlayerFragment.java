/*
 * Plays a movie with live effects. setDataSource starts a PlaybackThread that opens the extractor,
 * the video decoder, a MediaProcessor and an AudioTrack, then loops about every 10 ms. On each
 * pass it binds an EGL window when the TextureView's texture appears or changes, pushes
 * PlayerController changes into the processor, takes any pending seek, starts or pauses the
 * AudioTrack to match `playing`, and advances the position. Main-thread calls mostly reach the
 * thread through volatile fields (playing, seekRequest, positionMillis, displayTexture) and the
 * controller; the thread answers by posting runnables to the main handler. Call setDataSource
 * before startPlayback; releaseResources ends the thread.
 */
package com.obnevex.vizmato_framework.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.decoder.MediaDataListener;
import com.obnevex.vizmato.decoder.MediaReader;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.callback.EncodingListener;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.WindowSurface;
import com.obnevex.vizmato_framework.processing.MediaProcessor;
import com.obnevex.vizmato_framework.types.PlayerError;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The playback engine under MoviePlayerFragment. A playback thread decodes the movie with
 * MediaExtractor and MediaCodec, draws each frame through a MediaProcessor (the effect pipeline)
 * onto the fragment's TextureView, and sends the movie's audio, mixed with a sound clip and the
 * music, through the processor's voice processing to an AudioTrack. The position advances with
 * the clock at the speed of the instant effect (49 twice, 50 half), backwards while reversed.
 * The hooks (onPlayerReady, onPaused, ...) run on the main thread.
 */
public class BasePlayerFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private static final String TAG = BasePlayerFragment.class.getSimpleName();
    /**
     * Stream types handed to MediaReader; the reader passes the same value back in
     * onDataAvailable.
     */
    private static final int MOVIE = 0;
    private static final int CLIP = 1;
    private static final int MUSIC = 2;

    /**
     * Made in onAttach, so before attach the settings and effect calls do nothing. The playback
     * thread polls its version to see changes.
     */
    PlayerController controller;
    /**
     * Set by releaseResources; it keeps onCreateView from reopening the movie after release.
     */
    boolean released;
    /**
     * When set with a positive duration, it replaces the tracks' own duration as the play length
     * in open.
     */
    ClipTimeline timeline;
    PlayerError lastError;
    /**
     * Kept so that a recreated view can reopen the same movie.
     */
    String moviePath;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlaybackThread engine;
    /**
     * Written by both threads: the main thread starts and pauses, the playback thread clears it at
     * the end of the movie.
     */
    private volatile boolean playing;
    private volatile boolean looping;
    private volatile boolean ended;
    /**
     * Written by main-thread seeks and by the thread's advance; before the movie is open it is the
     * start position that open() seeks to.
     */
    private volatile long positionMillis;
    /**
     * -1 means no seek is pending; the thread reads the value, resets it to -1 and seeks.
     */
    private volatile long seekRequest = -1;
    /**
     * Set and cleared by the TextureView callbacks; the thread compares it with its bound texture
     * to know when to rebuild the EGL window.
     */
    private volatile SurfaceTexture displayTexture;
    /**
     * Becomes true only in the runnable the thread posts once open() succeeds, and it is read on
     * the main thread.
     */
    private boolean ready;
    private boolean playRequested;

    public long getPositionMillis() {
        return positionMillis;
    }

    public boolean isPlaybackActive() {
        return playing;
    }

    /**
     * Settings go to the controller; the playback thread applies them to the processor.
     */
    public void applySettings(HashMap<String, Object> settings) {
        if (controller != null) {
            controller.applySettings(settings);
        }
    }

    /**
     * Ends the instant effect in a slot: 0 audio/speed, 1 visual, 2 sticker.
     */
    public void refreshIndex(int slot) {
        if (controller != null) {
            controller.endEffect(slot);
        }
    }

    /**
     * Opens the movie on a new playback thread. onPlayerReady follows, or onLoadError.
     */
    public void setDataSource(String path) {
        moviePath = path;
        // finish waits up to two seconds for the old thread, so the two threads do not share the
        // view's surface.
        if (engine != null) {
            engine.finish();
        }
        // Until the new thread reports it is open, startPlayback only records the request and
        // setPosition only sets the start position.
        ready = false;
        onPlayerPrepare();
        setLoading(true);
        engine = new PlaybackThread(path);
        engine.start();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Moves the position; a movie not yet open starts there.
     */
    public void setPosition(long millis) {
        positionMillis = millis;
        // Once the movie is open, the thread also has to seek; before that, open() starts at
        // positionMillis.
        if (ready) {
            seekRequest = millis;
        }
    }

    /**
     * A hook: loading starts (true) or ends (false).
     */
    public void setLoading(boolean loading) {
    }

    /**
     * Plays once the movie is open; until then the request is kept.
     */
    public void startPlayback() {
        if (ready) {
            notifyPlaybackStarted();
        } else {
            playRequested = true;
        }
    }

    public void notifyPlaybackStarted() {
        beginPlayback();
    }

    public void beginPlayback() {
        if (ended) {
            // Played to the end: plays again from the start, or reversed backwards from the end.
            seekTo(controller != null && controller.isReversed() ? positionMillis : 0);
        }
        playing = true;
    }

    public void pausePlayback() {
        playRequested = false;
        // onPaused fires only on a real change from playing to paused, not for a repeated pause.
        if (playing) {
            playing = false;
            onPaused();
        }
    }

    /**
     * The movie from its start; onSeekFinished follows.
     */
    public void clearPlayer() {
        seekTo(0);
    }

    /**
     * No effect, theme, music or reverse, and back to the start.
     */
    public void resetPlayer() {
        if (controller != null) {
            controller.reset();
        }
        clearPlayer();
    }

    public void seekTo(long millis) {
        ended = false;
        // Negative targets are clamped; seekTo(-50) stores 0 for both the position and the
        // request.
        positionMillis = Math.max(0, millis);
        seekRequest = positionMillis;
    }

    /**
     * Stops the playback thread and frees the decoders, the processor and the audio output.
     */
    public void releaseResources() {
        // After the first release with no thread left, further calls do nothing, so
        // onPlayerReleased fires once.
        if (released && engine == null) {
            return;
        }
        released = true;
        playing = false;
        if (engine != null) {
            engine.finish();
            engine = null;
        }
        onPlayerReleased();
    }

    /**
     * Empty hooks for subclasses. They run on the main thread, either directly from main-thread
     * methods or through runnables the playback thread posts.
     */
    public void onPlayerPrepare() {
    }

    public void onPlayerReleased() {
    }

    public void onPaused() {
    }

    public void onPlaybackEnded() {
    }

    public void onSeekFinished() {
    }

    public void onPlayerReady() {
    }

    public void onLoadError() {
        lastError = PlayerError.VZUnknownError;
        // The thread has already freed its resources before it posts this, so finish returns
        // quickly here.
        if (engine != null) {
            engine.finish();
            engine = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = new PlayerController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_player, container, false);
        ((TextureView) view.findViewById(R.id.player_view)).setSurfaceTextureListener(this);
        // A view built again after release keeps the movie closed; otherwise a movie that has a
        // path but no thread is reopened.
        if (!released && moviePath != null && engine == null) {
            setDataSource(moviePath);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        displayTexture = surface;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the system free the texture; with this null the thread stops passing
        // frames to the screen.
        displayTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Decodes, processes and renders on its own thread, paced by the clock.
     */
    private class PlaybackThread extends Thread implements EncodingListener {
        private final String path;
        /**
         * Also checked by the posted runnables, so a finished thread's late ready or error hooks
         * are dropped.
         */
        private volatile boolean stopped;
        private long durationMillis;
        private MediaExtractor videoExtractor;
        private MediaCodec videoCodec;
        private int videoTrack;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private boolean videoEnded;
        /**
         * Presentation time of the newest decoded frame; -1 after a flush or a fresh restart,
         * which makes renderVideo decode again from the seek point.
         */
        private long videoTimeUs = -1;
        private AudioStream movieAudio;
        private AudioStream clip;
        private AudioStream music;
        /**
         * Time of the movie sound sent so far; feedAudio reads blocks until this passes the play
         * position.
         */
        private long audioTimeMillis;
        /**
         * The last EXTERNAL_MUSIC value seen, kept to detect when the music changes.
         */
        private Object musicSource;
        private int musicLevel = 100;
        private AudioTrack audioTrack;
        private MediaProcessor processor;
        private EglCore eglCore;
        private WindowSurface windowSurface;
        private SurfaceTexture frameTexture;
        private Surface frameSurface;
        private SurfaceTexture boundTexture;
        private int textureId;
        /**
         * -1 matches no controller version, so the next loop applies the whole state.
         */
        private int appliedVersion = -1;
        /**
         * 100 is the voice filter id for none, the same value the processor is made with.
         */
        private int appliedEffect = 100;
        private int shownSticker = PlayerController.NONE;
        private float rate = 1f;
        private boolean wasReversed;
        /**
         * The movie sound from the start to where the reversed play began, stored last frame
         * first; backwardsPlayed indexes into it.
         */
        private short[] backwards;
        private int backwardsPlayed;
        private final float[] texMatrix = new float[16];

        PlaybackThread(String path) {
            super("DZPlayer");
            this.path = path;
        }

        void finish() {
            stopped = true;
            // The interrupt ends the loop's sleep, so the thread leaves its loop and frees its
            // resources without waiting for the next pass.
            interrupt();
            try {
                join(2000);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the calling thread can still see it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            try {
                // Any failure here, such as a file with no video track, frees whatever was opened
                // and reports onLoadError.
                open();
            } catch (Exception e) {
                Log.e(TAG, "Cannot open " + path, e);
                releaseAll();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            setLoading(false);
                            onLoadError();
                        }
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        ready = true;
                        setLoading(false);
                        onPlayerReady();
                        // A play request that came before the movie was open starts now.
                        if (playRequested) {
                            playRequested = false;
                            notifyPlaybackStarted();
                        }
                    }
                }
            });
            long last = SystemClock.uptimeMillis();
            boolean wasPlaying = false;
            while (!stopped) {
                long now = SystemClock.uptimeMillis();
                // The elapsed time includes the decoding done in the last pass, so the position
                // follows the wall clock and not the count of passes.
                long elapsed = now - last;
                last = now;
                if (displayTexture != null && displayTexture != boundTexture) {
                    openDisplay();
                }
                applyController();
                long seek = seekRequest;
                // The value is read once, so a seek request that arrives during this pass stays
                // pending for the next one.
                if (seek >= 0) {
                    seekRequest = -1;
                    seekMedia(seek);
                    // A reversed play reads its sound afresh from the new position.
                    wasReversed = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onSeekFinished();
                        }
                    });
                }
                if (playing != wasPlaying) {
                    wasPlaying = playing;
                    // The AudioTrack is started or paused only when the state changes, not on
                    // every pass.
                    if (wasPlaying) audioTrack.play(); else audioTrack.pause();
                }
                if (playing) {
                    advance(elapsed);
                }
                try {
                    // The roughly 10 ms sleep paces the loop; an interrupt from finish ends it.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            releaseAll();
        }

        private void open() throws Exception {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(path);
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // Durations are in microseconds; the longest track, in milliseconds, becomes
                    // the play length.
                    durationMillis = Math.max(durationMillis, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
                // Only the first video track is chosen; any further tracks are ignored.
                if (mime.startsWith("video/") && videoCodec == null) {
                    videoTrack = i;
                    videoExtractor.selectTrack(i);
                    videoCodec = MediaCodec.createDecoderByType(mime);
                }
            }
            if (videoCodec == null) {
                throw new IllegalArgumentException("No video track");
            }
            if (timeline != null && timeline.getDuration() > 0) {
                durationMillis = timeline.getDuration();
            }
            // A first processor is made even with no screen; openDisplay replaces it once a GL
            // context exists.
            newProcessor();
            if (displayTexture != null) {
                openDisplay();
            } else {
                // With no display yet, frameSurface is still null, so the decoder starts with no
                // output surface and is restarted in openDisplay.
                startVideoCodec();
            }
            if (movieAudio == null) {
                movieAudio = AudioStream.open(path, MOVIE);
            }
            int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the minimum size and 8192 bytes; a minimum of 3528
            // gives 16384 bytes.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 8192) * 2, AudioTrack.MODE_STREAM);
            if (positionMillis > 0) {
                seekMedia(positionMillis);
            }
        }

        /**
         * Renders onto the TextureView from now on: an EGL window on it, and the decoder
         * restarted onto a texture the processor draws from.
         */
        private void openDisplay() {
            if (windowSurface != null) {
                // The view was recreated: the window on its former texture goes.
                videoCodec.stop();
                videoTimeUs = -1;
                // The pipeline's GL objects go with the context they were made in.
                processor.release(false);
                processor = null;
                frameSurface.release();
                frameTexture.release();
                windowSurface.release();
                eglCore.release();
            }
            boundTexture = displayTexture;
            // The window must be current before the external texture and the pipeline's GL objects
            // are made, because they belong to the current context.
            eglCore = new EglCore(null, 0);
            windowSurface = new WindowSurface(eglCore, new Surface(displayTexture), true);
            windowSurface.makeCurrent();
            textureId = GlUtils.createExternalTexture();
            frameTexture = new SurfaceTexture(textureId);
            frameSurface = new Surface(frameTexture);
            // The pipeline's GL objects belong to the context now current.
            newProcessor();
            View view = getView();
            // With no view yet, the processor's output size is not set here.
            if (view != null) {
                processor.setOutputSize(view.getWidth(), view.getHeight());
            }
            if (videoTimeUs >= 0) {
                // The decoder was started earlier and must be stopped before it can be configured
                // onto the new surface.
                videoCodec.stop();
            }
            startVideoCodec();
            // The seek decodes up to the current position, so the new window shows a frame even
            // when paused.
            seekMedia(positionMillis);
        }

        /**
         * A processor with no effect yet: the controller's state is applied to it afresh.
         */
        private void newProcessor() {
            if (processor != null) {
                // This happens on the first call from open(); openDisplay has already released and
                // cleared the old processor.
                processor.release(false);
            }
            // Instant effect 0 is pass-through and voice filter 100 is none; the markers are reset
            // so applyController applies everything again.
            processor = new MediaProcessor(0, this, 100);
            appliedVersion = -1;
            appliedEffect = 100;
        }

        private void startVideoCodec() {
            videoCodec.configure(videoExtractor.getTrackFormat(videoTrack), frameSurface, null, 0);
            videoCodec.start();
            // 0 marks the decoder as started, which openDisplay checks before it stops the
            // decoder.
            videoTimeUs = 0;
        }

        /**
         * Hands the controller's state to the processor when it has changed.
         */
        private void applyController() {
            PlayerController state = controller;
            // A controller that is inactive or unchanged costs nothing per pass; any change bumps
            // the version and everything below is applied again.
            if (state == null || !state.isActive() || state.getVersion() == appliedVersion) {
                return;
            }
            appliedVersion = state.getVersion();
            processor.setParameters(state.getSettings());
            processor.setAudioMode(state.getAudioIndex());
            shownSticker = state.getStickerIndex();
            processor.setFilter(state.getSourceEffect());
            int effect = state.getEffectIndex();
            // The voice entry, speed and clip change only when the effect changes, not on every
            // change of the version.
            if (effect != appliedEffect) {
                appliedEffect = effect;
                HashMap<String, Object> entry = effect == 100 ? FilterRepository.getVoiceFilter(100)
                        : FilterRepository.getFilterById(effect);
                processor.applyFilter(entry);
                // 49 doubles the speed and 50 halves it: with 49, a 10 ms pass moves the position
                // 20 ms.
                rate = effect == 49 ? 2f : effect == 50 ? 0.5f : 1f;
                // The sound, pitch-compensated by the entry, plays at the speed of the frames.
                audioTrack.setPlaybackRate((int) (44100 * rate));
                AudioStream.close(clip);
                clip = null;
                Object clipPath = entry == null ? null : entry.get("FLAVOUR_AUDIO_PATH");
                // Only effects 107 to 118 that have a path string bring a sound clip; the previous
                // clip has already been closed.
                if (effect >= 107 && effect <= 118 && clipPath instanceof String) {
                    clip = AudioStream.open((String) clipPath, CLIP);
                }
            }
            HashMap<String, Object> settings = state.getSettings();
            Object source = settings.get("EXTERNAL_MUSIC");
            Object level = settings.get("SEEK_VALUE");
            // A missing or non-Integer SEEK_VALUE means full volume, 100 percent.
            musicLevel = level instanceof Integer ? (Integer) level : 100;
            // The null check lets a music source that goes from null to null count as unchanged.
            if (source == null ? musicSource != null : !source.equals(musicSource)) {
                musicSource = source;
                AudioStream.close(music);
                music = null;
                if (source instanceof String) {
                    music = AudioStream.open((String) source, MUSIC);
                } else if (source instanceof Integer) {
                    // An Integer source is a raw resource id, copied to a file first.
                    music = openRaw((Integer) source);
                }
            }
        }

        private AudioStream openRaw(int rawId) {
            // The copy goes into the cache as music_ plus the id; if the copy fails, null means no
            // music.
            File copy = new File(getContextOrApp().getCacheDir(), "music_" + rawId);
            try {
                AppUtils.copyRawResource(copy, rawId);
            } catch (Exception e) {
                return null;
            }
            return AudioStream.open(copy.getAbsolutePath(), MUSIC);
        }

        private void advance(long elapsed) {
            boolean reversed = controller != null && controller.isReversed();
            // The step is truncated to whole milliseconds: 10 ms at rate 0.5 moves 5 ms, and 3 ms
            // at 0.5 moves 1 ms.
            long position = positionMillis + (long) (elapsed * rate) * (reversed ? -1 : 1);
            if (reversed && position <= 0) {
                // Reverse ends at the start; the sound goes on from there.
                position = 0;
                controller.setReversed(false);
                seekMedia(0);
            }
            // At the end, looping starts again at 0; otherwise playback stops there and marks
            // ended so that the next play starts over.
            if (position >= durationMillis) {
                if (looping) {
                    positionMillis = 0;
                    seekMedia(0);
                    return;
                }
                positionMillis = durationMillis;
                playing = false;
                ended = true;
                // Both hooks run on the main thread, and onPlaybackEnded runs before onPaused.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onPlaybackEnded();
                        onPaused();
                    }
                });
                return;
            }
            long from = positionMillis;
            positionMillis = position;
            if (reversed) {
                // Reversed frames come from a seek at every step, since the decoder only moves
                // forward.
                seekVideo(position);
                feedBackwards(from, position);
                return;
            }
            // After a reversed play the decoders stand at other positions, so both video and audio
            // are moved to the current position.
            if (wasReversed) {
                wasReversed = false;
                seekMedia(position);
            }
            renderVideo(position * 1000);
            feedAudio(position);
        }

        /**
         * Decodes up to the frame at timeUs and draws the last one decoded.
         */
        private void renderVideo(long timeUs) {
            // At most 60 loop passes are made per call so one pass cannot stall the loop. A
            // negative output index, meaning no buffer yet, just tries again.
            for (int guard = 0; guard < 60 && !videoEnded && videoTimeUs < timeUs; guard++) {
                MediaReader.queueNextSample(videoCodec, videoExtractor, 1000);
                int output = videoCodec.dequeueOutputBuffer(info, 1000);
                if (output >= 0) {
                    // Keeping the maximum holds the decoded time from going back, so the loop
                    // still ends once it passes the target.
                    videoTimeUs = Math.max(videoTimeUs, info.presentationTimeUs);
                    // Frames are sent to the surface only when there is a screen and the buffer
                    // holds data; otherwise they are decoded and dropped.
                    boolean render = frameSurface != null && displayTexture != null && info.size > 0;
                    videoCodec.releaseOutputBuffer(output, render);
                    if (render) {
                        drawFrame();
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        videoEnded = true;
                    }
                }
            }
        }

        private void drawFrame() {
            // Loads the latest frame the decoder sent to frameSurface into the external texture;
            // the transform matrix carries that frame's crop and orientation.
            frameTexture.updateTexImage();
            frameTexture.getTransformMatrix(texMatrix);
            processor.drawFrame(textureId, texMatrix);
            // The drawn frame appears on the TextureView.
            windowSurface.swapBuffers();
            if (shownSticker != PlayerController.NONE && !processor.isFilterEnabled()) {
                // The sticker's animation has played to its end.
                controller.endSticker(shownSticker);
            }
        }

        /**
         * Mixes the movie's audio up to the position with the clip and the music (at SEEK_VALUE
         * percent) and sends it through the processor to the AudioTrack.
         */
        private void feedAudio(long position) {
            // At most 40 blocks are read per call, so audio that falls behind catches up over
            // several passes.
            for (int guard = 0; guard < 40 && movieAudio != null && audioTimeMillis < position; guard++) {
                short[] block = movieAudio.next();
                // The last block can still carry data when the stream ends, so it is played after
                // the stream is closed.
                if (movieAudio.ended) {
                    AudioStream.close(movieAudio);
                    movieAudio = null;
                }
                if (block == null) {
                    continue;
                }
                // Stereo at 44100 Hz uses 88200 shorts per second: a block of 4096 shorts adds 46
                // ms to the block's start time. Once the stream is closed, the previous time is
                // the base.
                audioTimeMillis = (movieAudio == null ? audioTimeMillis : movieAudio.timeUs / 1000)
                        + block.length * 1000L / (44100 * 2);
                playBlock(block);
            }
        }

        /**
         * Plays the movie's sound backwards down to the position, as the export reverses it: on the
         * first step back the sound from the start to where the step began is read, stereo frames
         * last first.
         */
        private void feedBackwards(long from, long position) {
            if (!wasReversed) {
                wasReversed = true;
                // Each millisecond holds 44.1 stereo frames, that is 88.2 shorts; starting back
                // from 2000 ms gives 88200 frames, or 176400 shorts.
                backwards = new short[(int) (from * 441 / 10) * 2];
                backwardsPlayed = 0;
                // A fresh stream reads from the file's start, so the first pair read goes last in
                // the array and index 0 holds the sound nearest the start of the step back.
                AudioStream stream = AudioStream.open(path, MOVIE);
                for (int read = 0, guard = 0; stream != null && !stream.ended && read < backwards.length
                        && guard < 100000; guard++) {
                    short[] block = stream.next();
                    for (int i = 0; block != null && i + 1 < block.length && read < backwards.length; i += 2, read += 2) {
                        backwards[backwards.length - 2 - read] = block[i];
                        backwards[backwards.length - 1 - read] = block[i + 1];
                    }
                }
                AudioStream.close(stream);
            }
            // The index reached at the position: from 2000 to 1990 ms, the end is 176400 minus
            // 175518, which is 882 shorts, or 10 ms of sound.
            int end = backwards.length - (int) (position * 441 / 10) * 2;
            while (backwardsPlayed < end) {
                // The sound goes out in slices of at most 2048 shorts.
                int size = Math.min(2048, end - backwardsPlayed);
                playBlock(Arrays.copyOfRange(backwards, backwardsPlayed, backwardsPlayed + size));
                backwardsPlayed += size;
            }
        }

        /**
         * Sends a block of the movie's sound, mixed with the clip and the music (at SEEK_VALUE
         * percent), through the processor to the AudioTrack.
         */
        private void playBlock(short[] block) {
            // One clip block is read for each movie block, so the clip keeps pace with the movie's
            // sound.
            short[] clipBlock = clip == null ? null : clip.next();
            if (clip != null && clip.ended) {
                // The sound clip has played: its instant effect ends.
                AudioStream.close(clip);
                clip = null;
                // Slot 0 is the audio and speed effect slot.
                controller.endEffect(0);
            }
            short[] musicBlock = music == null ? null : music.next();
            if (music != null && music.ended) {
                // The music loops: at its end it starts again from the beginning.
                music.restart();
            }
            short[] second = null;
            // The second track exists only when a clip or music is playing. It has the movie
            // block's length: shorter blocks are padded with zeros and longer ones are cut.
            if (clipBlock != null || musicBlock != null) {
                second = new short[block.length];
                for (int i = 0; i < second.length; i++) {
                    int sum = (clipBlock != null && i < clipBlock.length ? clipBlock[i] : 0)
                            + (musicBlock != null && i < musicBlock.length ? musicBlock[i] * musicLevel / 100 : 0);
                    // The sum is clamped to 16 bits: music at 30000 and level 50 gives 15000, plus
                    // a clip at 20000 gives 35000, which is stored as 32767.
                    second[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                }
            }
            // The processor gets the timestamp in microseconds and hands the result back through
            // onAudioEncoded.
            processor.encodeAudio(block, audioTimeMillis * 1000, second);
        }

        private void seekMedia(long millis) {
            seekVideo(millis);
            // The movie sound was closed when it reached its end, so a seek after that opens it
            // again.
            if (movieAudio == null) {
                movieAudio = AudioStream.open(path, MOVIE);
            }
            if (movieAudio != null) {
                movieAudio.ended = false;
                movieAudio.reader.seekTo(millis * 1000);
            }
            // feedAudio then reads from the seek target onward.
            audioTimeMillis = millis;
        }

        private void seekVideo(long millis) {
            // The extractor goes back to the sync frame at or before the target. renderVideo then
            // decodes forward to the target, drawing the frames it passes on the way.
            videoExtractor.seekTo(millis * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            videoCodec.flush();
            videoEnded = false;
            videoTimeUs = -1;
            renderVideo(millis * 1000);
        }

        @Override
        public void onEncodingFinished() {
        }

        @Override
        public void onAudioEncoded(byte[] buffer, long timestampUs, long timestampNs) {
            // Processed sound that arrives while paused is dropped and not queued.
            if (playing) {
                audioTrack.write(buffer, 0, buffer.length);
            }
        }

        private void releaseAll() {
            AudioStream.close(movieAudio);
            AudioStream.close(clip);
            AudioStream.close(music);
            if (videoCodec != null) {
                // stop can fail when the decoder was never started or configured, for example
                // after a failed open; it is released anyway.
                try {
                    videoCodec.stop();
                } catch (IllegalStateException ignored) {
                }
                videoCodec.release();
            }
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (processor != null) {
                // true makes the processor call onEncodingFinished, which does nothing here.
                processor.release(true);
            }
            if (frameSurface != null) {
                // frameTexture and frameSurface are made together in openDisplay, so one null
                // check covers both.
                frameSurface.release();
                frameTexture.release();
            }
            if (windowSurface != null) {
                windowSurface.release();
                eglCore.release();
            }
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }

    /**
     * One audio file decoded to PCM blocks: the movie's sound, a sound clip or the music.
     */
    private static class AudioStream implements MediaDataListener {
        MediaReader reader;
        short[] block;
        long timeUs;
        boolean ended;

        /**
         * Returns null when the file cannot be opened, and every caller checks for null.
         */
        static AudioStream open(String file, int type) {
            AudioStream stream = new AudioStream();
            stream.reader = new MediaReader(stream, type);
            try {
                stream.reader.open(new File(file));
                return stream;
            } catch (Exception e) {
                Log.e(TAG, "No sound in " + file);
                return null;
            }
        }

        /**
         * Accepts null, so callers can close streams that were never opened.
         */
        static void close(AudioStream stream) {
            if (stream != null) {
                stream.reader.release();
            }
        }

        /**
         * The next block, or null when the decoder has none yet; ended is set at the end.
         */
        short[] next() {
            // The block is cleared first, so a call that delivers nothing returns null and not the
            // previous block.
            block = null;
            reader.decodeNext();
            return block;
        }

        void restart() {
            ended = false;
            reader.seekTo(0);
        }

        @Override
        public void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit) {
            block = new short[size / 2];
            // An odd trailing byte is dropped: 4097 bytes become 4096, which give 2048 shorts.
            AudioProcessor.byteToShort(Arrays.copyOf(data, size - size % 2), block);
            // Kept in microseconds; feedAudio divides it by 1000.
            timeUs = timestamp;
        }

        @Override
        public void onRewind() {
            // The reader reports its end this way, and callers check ended after each next().
            ended = true;
        }
    }

    private Context getContextOrApp() {
        Context context = getContext();
        // The playback thread can outlive the fragment's attachment, so the application context is
        // used when the fragment has none.
        return context != null ? context : com.obnevex.vizmato.activity.DZDazzleApplication.getAppContext();
    }

    private void post(Runnable task) {
        // Used for every hook the playback thread triggers, so they all run on the main thread.
        mainHandler.post(task);
    }
}
