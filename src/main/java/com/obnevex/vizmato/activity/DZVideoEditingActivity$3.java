/*
 * Result callback for a share-dialog post. A successful share sets the "hiphopstatus" preference
 * to true, then refreshes the activity's active flavour purchase, its adapter and its theme filter
 * grid. Cancelled or failed shares are only logged and change no state.
 */
package com.obnevex.vizmato.activity;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.obnevex.vizmato.dialog.AppUtils;

class DZVideoEditingActivity$3 implements FacebookCallback<Sharer.Result> {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$3(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        Log.d("facebook test", "onSuccess: " + result.getPostId());
        // The flag is saved with apply(), which writes to disk asynchronously, before the UI
        // refresh calls that follow.
        AppUtils.getPreferences(this.activity).edit().putBoolean("hiphopstatus", true).apply();
        this.activity.updateActiveFlavourPurchase();
        this.activity.mIAAdapter.notifyDataSetChanged();
        this.activity.mThemeFilterGrid.update();
    }

    @Override
    public void onCancel() {
        Log.d("facebook test", "onCancel: ");
    }

    @Override
    public void onError(FacebookException error) {
        Log.d("facebook test", "onError: ");
    }
}
