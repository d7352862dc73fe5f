package com.obnevex.vizmato.activity;

import com.obnevex.vizmatp.R;

import java.util.Locale;

/**
 * Repeating timer that writes the recording duration to the toolbar.
 */
class DZVideoEditingActivity$30 implements Runnable {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$30(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mTimeInMilliSecond = this.activity.mLiveVideoCaptureFragment.getRecordingTime();
        // For 3725000 ms: dur 3725, mins 62, giving hours 1, minutes 2, seconds 5.
        int dur = (int) (this.activity.mTimeInMilliSecond / 1000);
        int mins = dur / 60;
        dur %= 60;
        this.activity.mToolbarText.setText(String.format(Locale.getDefault(), this.activity.getString(R.string.recording_duration_format), new Object[]{Integer.valueOf(mins / 60), Integer.valueOf(mins % 60), Integer.valueOf(dur % 60)}));
        // Reposts itself every 500 ms until removed from the handler.
        this.activity.mRecordTimerHandler.postDelayed(this, 500);
    }
}
