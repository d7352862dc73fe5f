/*
 * Runnable that redraws the music adapter's first row when it runs.
 */
package com.obnevex.vizmato.adapters;

class NotifyFirstItemRunnable implements Runnable {
    final MusicListAdapter owner;

    NotifyFirstItemRunnable(MusicListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyItemChanged(0);
    }
}
