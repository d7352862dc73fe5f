/*
 * Callback that receives the true or false outcome of a video delete request.
 */
package com.obnevex.vizmato.account;

public interface VideoDeleteCallback {

    void onTaskFinished(boolean result);
}
