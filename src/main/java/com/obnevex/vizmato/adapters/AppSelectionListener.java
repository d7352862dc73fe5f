package com.obnevex.vizmato.adapters;

import android.content.pm.ResolveInfo;

/**
 * Called by ShareAdapter with the app picked in the share chooser and the link to share.
 */
public interface AppSelectionListener {
    void onSelectingApp(ResolveInfo resolveInfo, String videoURL);
}
