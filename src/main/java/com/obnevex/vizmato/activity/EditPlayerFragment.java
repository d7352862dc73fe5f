package com.obnevex.vizmato.activity;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.editor.PlayerHost;
import com.obnevex.vizmato.encoder.VideoPlayback;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato_framework.gl.EglCore;
import com.obnevex.vizmato_framework.gl.WindowSurface;
import com.obnevex.vizmatp.R;

import java.util.HashMap;

/**
 * The edit screen's player: plays the movie's timeline (ms) on its surface, paused, resumed and
 * restarted by the screen and sought by the clip editor. Each frame is drawn on a GL thread through a
 * VideoPlayback with the flavour the strip stored on the movie.
 */
public class EditPlayerFragment extends Fragment implements PlayerHost.Player, TextureView.SurfaceTextureListener {

    private static final long FRAME_MS = 33;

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
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    VideoPlayback mPlayback;
    private HashMap<String, Object> mFlavour;
    private MediaMetadataRetriever mRetriever;
    private String mRetrieverPath;
    private int mFrameTexture = -1;
    private volatile long mDrawPosition;
    private final Runnable mDraw = this::drawFrame;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            mPosition += now - mLastTick;
            mLastTick = now;
            long duration = getDuration();
            if (mPosition >= duration) {
                mPosition = duration;
                mPlaying = false;
                mListener.onPositionChanged(mPosition);
                mListener.onPlaybackEnded();
                return;
            }
            render();
            mListener.onPositionChanged(mPosition);
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit_player, container, false);
        mSurface = layout.findViewById(R.id.edit_player_surface);
        ((TextureView) mSurface).setSurfaceTextureListener(this);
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

    private long getDuration() {
        return DZDazzleApplication.getMovie().getTimeline().getDuration();
    }

    public void resumePlayer() {
        if (mPlaying) return;
        if (mPosition >= getDuration()) mPosition = 0;
        mPlaying = true;
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, FRAME_MS);
    }

    public void pausePlayer() {
        if (!mPlaying) return;
        mHandler.removeCallbacks(mTick);
        mPosition += SystemClock.uptimeMillis() - mLastTick;
        mPosition = Math.min(mPosition, getDuration());
        mPlaying = false;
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

    /** The player's views in drawing order; the surface is the first. */
    public View getViewAtIndex(int index) {
        return ((ViewGroup) getView()).getChildAt(index);
    }

    @Override
    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, getDuration()));
        mLastTick = SystemClock.uptimeMillis();
        render();
        mListener.onPositionChanged(mPosition);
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
        HashMap<String, Object> flavour = DZDazzleApplication.getMovie().getFlavour();
        if (flavour != null && flavour != mFlavour) {
            mFlavour = flavour;
            mPlayback.setParams(flavour);
        }
        long position = mDrawPosition;
        ClipSegment clip = DZDazzleApplication.getMovie().getTimeline().findClip(position);
        if (clip == null) return;
        if (!clip.getName().equals(mRetrieverPath)) {
            mRetriever.setDataSource(clip.getName());
            mRetrieverPath = clip.getName();
        }
        Bitmap frame = mRetriever.getFrameAtTime((position - clip.getStart()) * 1000);
        if (frame == null) return;
        if (mFrameTexture >= 0) GlUtils.deleteTexture(mFrameTexture);
        mFrameTexture = com.obnevex.vizmato_framework.gl.GlUtils.createTexture(frame);
        frame.recycle();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mPlayback.drawFrame(mFrameTexture, GlUtils.DEFAULT_MATRIX);
        mWindowSurface.swapBuffers();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        HandlerThread thread = new HandlerThread("EditPlayer");
        thread.start();
        mGl = new Handler(thread.getLooper());
        mGl.post(() -> {
            mEglCore = new EglCore(null, 0);
            mWindowSurface = new WindowSurface(mEglCore, new Surface(surface), true);
            mWindowSurface.makeCurrent();
            mPlayback = new VideoPlayback(0, (pcm, timestamp) -> { }, 100, FilterRepository.getFlavour(0), false);
            mPlayback.setViewport(width, height);
            mRetriever = new MediaMetadataRetriever();
        });
        render();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        if (mGl != null) mGl.post(() -> mPlayback.setViewport(width, height));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Handler gl = mGl;
        mGl = null;
        if (gl != null) gl.post(() -> {
            mPlayback.release(true);
            try {
                mRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (mFrameTexture >= 0) GlUtils.deleteTexture(mFrameTexture);
            mWindowSurface.release();
            mEglCore.release();
            Looper.myLooper().quitSafely();
        });
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public long getCurrentPosition(boolean clipTime) {
        long position = mPosition;
        if (mPlaying) position = Math.min(position + SystemClock.uptimeMillis() - mLastTick, getDuration());
        if (!clipTime) return position;
        ClipSegment clip = DZDazzleApplication.getMovie().getTimeline().findClip(position);
        return clip == null ? 0 : position - clip.getStart();
    }
}
