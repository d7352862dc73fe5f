/*
 * Runnable that switches the edit activity into TEXT mode through changeMode.
 */
package com.obnevex.vizmato.activity;

class SwitchToTextModeRunnable implements Runnable {
final DZEditActivity activity;

SwitchToTextModeRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.changeMode(EditMode.TEXT);
}
}
