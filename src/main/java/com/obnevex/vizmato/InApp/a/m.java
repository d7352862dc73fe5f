package com.obnevex.vizmato.InApp.a;

/**
 * Hears whether the billing helper could connect to the billing service.
 */
public interface m {
    void onIabSetupFinished(o result);
}
