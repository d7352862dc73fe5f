package com.obnevex.vizmato.fragments;

/**
 * A grid that shows the download progress of on-demand flavour resources in its cells.
 */
public interface OnDemandUpdateHandler {
    void updateItem(int flavourId);

    void updateItem(int progress, int flavourId);
}
