/*
 * Callback that receives the true or false outcome of a video flag request.
 */
package com.obnevex.vizmato.account;

public interface FlagVideoCallback {
    void onTaskFinished(boolean result);
}
