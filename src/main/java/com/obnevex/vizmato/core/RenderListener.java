/*
 * Callback passed to each source Effect through setListener.
 */
package com.obnevex.vizmato.core;

public interface RenderListener {

    void onRenderReady();
}
