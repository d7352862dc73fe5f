/*
 * Runnable that switches the edit activity into PLAYER mode through changeMode.
 */
package com.obnevex.vizmato.activity;

class SwitchToPlayerModeRunnable implements Runnable {
final DZEditActivity activity;

SwitchToPlayerModeRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.changeMode(EditMode.PLAYER);
}
}
