package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;

/**
 * What the store sheet asks of the purchase gate.
 */
public interface GateKeeper {

    /** The products that sell the content with this internal identifier: its own product and the packs holding it. */
    ArrayList<StoreProduct> getProductsForIdentifier(int internalId);
}
