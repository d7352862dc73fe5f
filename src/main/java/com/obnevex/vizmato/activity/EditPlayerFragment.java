package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.vizmato.editor.PlayerHost;
import com.obnevex.vizmatp.R;

/**
 * The edit screen's player: plays the movie's timeline (ms) on its surface, paused, resumed and
 * restarted by the screen and sought by the clip editor.
 */
public class EditPlayerFragment extends Fragment implements PlayerHost.Player {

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
            mListener.onPositionChanged(mPosition);
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit_player, container, false);
        mSurface = layout.findViewById(R.id.edit_player_surface);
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
        mListener.onPositionChanged(mPosition);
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
