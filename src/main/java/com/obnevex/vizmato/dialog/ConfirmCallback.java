/*
 * Callback this package's dialog listeners run on confirm, cancel or dismiss.
 */
package com.obnevex.vizmato.dialog;

public interface ConfirmCallback {
    void onPositiveClicked();
}
