package com.obnevex.vizmato.activity;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.editor.PlayerHost;
import com.obnevex.vizmato.encoder.AudioPlayer;
import com.obnevex.vizmato.encoder.TimeScaler;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.WindowSurface;
import com.obnevex.vizmatp.R;

import java.util.HashMap;

/**
 * The edit screen's player: plays the movie's timeline (ms) on its surface, paused, resumed and
 * restarted by the screen and sought by the clip editor. Each frame is drawn on a GL thread through a
 * MovieRenderer over a VideoPlayback, as the export draws it; the sound is mixed by the same
 * renderer on a sound thread, a little ahead of the playhead, into an AudioPlayer. The playhead
 * passes a fast stretch at twice and a slow one at half the pace, as the sound does. The movie
 * flavour's pulse effects are listed over the picture.
 */
public class EditPlayerFragment extends Fragment implements PlayerHost.Player, TextureView.SurfaceTextureListener {

    private static final long FRAME_MS = 33;
    /** How far ahead of the playhead the sound is mixed. */
    private static final long SOUND_LEAD_MS = 100;

    /** What the screen hears from the player. */
    interface PlayerListener {
        void onPositionChanged(long position);

        void onPlayerPaused();

        void onPlaybackEnded();
    }

    private final Handler mHandler = new Handler();
    private View mSurface;
    private PlayerListener mListener;
    private long mPosition;
    private long mLastTick;
    private boolean mPlaying;
    Handler mGl;
    /** The sound thread, once the renderer exists. */
    volatile Handler mSound;
    /** Releases the objects of the latest set-up, on its GL thread. */
    private Runnable[] mRelease;
    private WindowSurface mWindowSurface;
    VideoPlayback mPlayback;
    private MovieRenderer mRenderer;
    private AudioPlayer mAudioPlayer;
    PulseEffectsController mPulseEffects;
    private volatile long mDrawPosition;
    private volatile long mSoundUntil;
    private final Runnable mDraw = this::drawFrame;
    private final Runnable mMixSound = () -> mRenderer.readSound(mSoundUntil);

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            advance();
            long duration = getDuration();
            if (mPosition >= duration) {
                mPosition = duration;
                mPlaying = false;
                mPulseEffects.closeEffects(duration);
                stopSound();
                mListener.onPositionChanged(mPosition);
                mListener.onPlaybackEnded();
                return;
            }
            mPulseEffects.onTick(mPosition);
            render();
            mixSound();
            mListener.onPositionChanged(mPosition);
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit_player, container, false);
        mSurface = layout.findViewById(R.id.edit_player_surface);
        ((TextureView) mSurface).setSurfaceTextureListener(this);
        mPulseEffects = new PulseEffectsController(this, (RecyclerView) layout.findViewById(R.id.edit_pulse_effects));
        return layout;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        mListener = (PlayerListener) context;
    }

    @Override
    public void onPause() {
        pausePlayer();
        super.onPause();
    }

    /** The movie time played in `elapsed` ms from the playhead: twice as much in a fast stretch, half in a slow one. */
    private long played(long elapsed) {
        // the wall clock to the movie's: TimeScaler's mode 0 doubles an interval, mode 2 halves it
        int pace = MovieRenderer.pace(MovieRenderer.voiceAt(DZDazzleApplication.getMovie(), mPosition));
        return new TimeScaler(2 - pace).filter(elapsed);
    }

    /** Moves the playhead on to now, from where a pulse effect pressed now is played at its pace. */
    void advance() {
        long elapsed = SystemClock.uptimeMillis() - mLastTick;
        long played = played(elapsed);
        mPosition += played;
        // a slow stretch plays whole ms: the clock's odd ms is carried to the next tick
        mLastTick += Math.min(elapsed, 2 * played);
    }

    private long getDuration() {
        return DZDazzleApplication.getMovie().getTimeline().getDuration();
    }

    public void resumePlayer() {
        if (mPlaying) return;
        if (mPosition >= getDuration()) mPosition = 0;
        mPlaying = true;
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, FRAME_MS);
        startSound();
    }

    public void pausePlayer() {
        if (!mPlaying) return;
        mHandler.removeCallbacks(mTick);
        advance();
        mPosition = Math.min(mPosition, getDuration());
        mPlaying = false;
        mPulseEffects.closeEffects(mPosition);
        stopSound();
        mListener.onPlayerPaused();
    }

    /** Plays the movie again from its start. */
    public void restartPlayer() {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPosition = 0;
        resumePlayer();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public View getSurfaceView() {
        return mSurface;
    }

    /** The pulse effect shown at a position of the effect list, or null while it is not laid out. */
    public View getViewAtIndex(int index) {
        return mPulseEffects.getItemView(index);
    }

    /** Lists the flavour's pulse effects for the movie. */
    void showPulseEffects(HashMap<String, Object> flavour) {
        mPulseEffects.showEffects(DZDazzleApplication.getMovie().getTimeline(), flavour);
    }

    @Override
    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, getDuration()));
        mLastTick = SystemClock.uptimeMillis();
        render();
        if (mPlaying) startSound();
        mListener.onPositionChanged(mPosition);
    }

    /** The sound starts over at the playhead. */
    private void startSound() {
        final Handler sound = mSound;
        if (sound == null) return;
        final long from = mPosition;
        mSoundUntil = from;
        sound.removeCallbacks(mMixSound);
        sound.post(() -> {
            mRenderer.seekSound(from);
            mAudioPlayer.start();
        });
    }

    /** Mixes the sound on up to a little ahead of the playhead. */
    private void mixSound() {
        Handler sound = mSound;
        if (sound == null) return;
        mSoundUntil = mPosition + SOUND_LEAD_MS;
        sound.removeCallbacks(mMixSound);
        sound.post(mMixSound);
    }

    private void stopSound() {
        Handler sound = mSound;
        if (sound == null) return;
        sound.removeCallbacks(mMixSound);
        sound.post(() -> mAudioPlayer.pause());
    }

    /** Has the GL thread draw the frame at the current position, in place of one not yet drawn. */
    private void render() {
        mDrawPosition = mPosition;
        if (mGl == null) return;
        mGl.removeCallbacks(mDraw);
        mGl.post(mDraw);
    }

    private void drawFrame() {
        mWindowSurface.makeCurrent();
        if (mRenderer.drawFrame(mDrawPosition)) mWindowSurface.swapBuffers();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        HandlerThread thread = new HandlerThread("EditPlayer");
        thread.start();
        final Handler gl = new Handler(thread.getLooper());
        mGl = gl;
        final HandlerThread soundThread = new HandlerThread("EditSound");
        soundThread.start();
        final Runnable[] release = new Runnable[1];
        mRelease = release;
        mGl.post(() -> {
            final EglCore eglCore = new EglCore(null, 0);
            final WindowSurface windowSurface = new WindowSurface(eglCore, new Surface(surface), true);
            windowSurface.makeCurrent();
            final AudioPlayer audioPlayer = new AudioPlayer();
            final VideoPlayback playback = new VideoPlayback(0, (pcm, timestamp) -> audioPlayer.write(pcm, 0, pcm.length), 100,
                    FilterRepository.getFlavour(0), true);
            playback.setViewport(width, height);
            playback.setListener(mPulseEffects);
            playback.start();
            final MovieRenderer renderer = new MovieRenderer(DZDazzleApplication.getMovie(), playback);
            final Handler sound = new Handler(soundThread.getLooper());
            mWindowSurface = windowSurface;
            mAudioPlayer = audioPlayer;
            mPlayback = playback;
            mRenderer = renderer;
            mSound = sound;
            release[0] = () -> {
                if (mSound == sound) mSound = null;
                sound.post(() -> {
                    renderer.releaseSound();
                    audioPlayer.release();
                    soundThread.quitSafely();
                    gl.post(() -> {
                        renderer.release();
                        playback.release(true);
                        windowSurface.release();
                        eglCore.release();
                        Looper.myLooper().quitSafely();
                    });
                });
            };
            mHandler.post(() -> {
                if (mPlaying) startSound();
            });
        });
        render();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        if (mGl != null) mGl.post(() -> mPlayback.setViewport(width, height));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        final Handler gl = mGl;
        final Runnable[] release = mRelease;
        mGl = null;
        mSound = null;
        // After the set-up on the GL thread: the sound stops first, then the picture's objects go.
        if (gl != null) gl.post(() -> release[0].run());
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public long getCurrentPosition(boolean clipTime) {
        long position = mPosition;
        if (mPlaying) position = Math.min(position + played(SystemClock.uptimeMillis() - mLastTick), getDuration());
        if (!clipTime) return position;
        ClipSegment clip = DZDazzleApplication.getMovie().getTimeline().findClip(position);
        return clip == null ? 0 : position - clip.getStart();
    }
}
