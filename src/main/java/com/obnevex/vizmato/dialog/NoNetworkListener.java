/*
 * Callback interface with a single argument-less method, onNoNetAvailable.
 */
package com.obnevex.vizmato.dialog;

public interface NoNetworkListener {
    void onNoNetAvailable();
}
