package com.obnevex.vizmato.InApp.a;

/**
 * Hears the end of a purchase flow; the purchase is null unless the result is a success.
 */
public interface l {
    void onIabPurchaseFinished(o result, q purchase);
}
