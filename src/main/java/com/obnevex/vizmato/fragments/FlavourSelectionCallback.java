package com.obnevex.vizmato.fragments;

import java.util.HashMap;

/**
 * The screen hosting a theme grid: told the flavour the user picked.
 */
public interface FlavourSelectionCallback {
    void onSelectingFlavour(HashMap<String, Object> info);
}
