/*
 * Receives filter choices as asset maps, along with the on-demand download callbacks it inherits.
 */
package com.obnevex.vizmato.filter;

import com.obnevex.vizmato.adapters.OnDemandDownloadCallback;

import java.util.HashMap;

public interface FilterSelectionListener extends OnDemandDownloadCallback {
    public void onFilterSelected(HashMap<String, Object> asset);
    public void onSelectingFlavour(HashMap<String, Object> asset);
}
