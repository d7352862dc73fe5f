/*
 * Callback that EffectTracker invokes with an int track code when an effect conflicts or is ended
 * early.
 */
package com.obnevex.multimedia;

public interface EffectConflictListener {

    void onEffectConflict(int type);
}
