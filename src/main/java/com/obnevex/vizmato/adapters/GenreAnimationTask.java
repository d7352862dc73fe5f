/*
 * Keeps a genre track row's bar animation in step with the player once posted after a bind: it
 * takes the row's background AnimationDrawable if the holder has none yet, then starts it while
 * the player is playing, or shows the first frame and stops it otherwise.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.drawable.AnimationDrawable;

class GenreAnimationTask implements Runnable {

    final GenreItemViewHolder holder;
    final GenreStoreAdapter adapter;

    GenreAnimationTask(GenreStoreAdapter adapter, GenreItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.animation != null) {
            if (!adapter.player.isPlaying()) {
                holder.animation.selectDrawable(0);
                holder.animation.stop();
            } else {
                holder.animation.start();
            }
        } else {
            holder.animation = (AnimationDrawable) holder.animView.getBackground();
            if (!adapter.player.isPlaying()) {
                holder.animation.selectDrawable(0);
                holder.animation.stop();
            } else {
                holder.animation.start();
            }
        }
        // The redraw and layout requests make the frame change show on screen.
        holder.animView.invalidate();
        holder.animView.postInvalidate();
        holder.animView.requestLayout();
    }
}
