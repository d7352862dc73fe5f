package com.obnevex.vizmato.InApp.a;

/**
 * Hears the end of an inventory query; the inventory is null when the result is a failure.
 */
public interface n {
    void onQueryInventoryFinished(o result, p inventory);
}
