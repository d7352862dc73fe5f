/*
 * Declares the store operations that Store implements and the callbacks it reports results
 * through. StoreCallback receives the o, p and q objects produced by the helper. IUIStoreCallback
 * is expressed only in StoreProduct terms, a boolean and an int result.
 */
package com.obnevex.vizmato.InApp.store;

import android.content.Intent;

import com.obnevex.vizmato.InApp.a.o;
import com.obnevex.vizmato.InApp.a.p;
import com.obnevex.vizmato.InApp.a.q;

import java.util.List;

public interface StoreHelper {

    void getProductInfo(List<String> productlist);

    void          purchaseProduct(StoreProduct product);

    void       consumeProduct(StoreProduct product);

    void         restoreProduct(StoreProduct product);

    void          checkForPurchasedItem();

    void          setStoreCallback(StoreCallback callback);

    boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data);

    /**
     * Store calls these from its helper listeners and from checkForRequestQueue. onFailed can
     * receive a null purchase, and onCancelled receives the StoreProduct whose purchase or consume
     * could not run.
     */
    interface StoreCallback {

        void    onProductInfoAvailable(p invetory);

        void             onProductUpdateCompletion();

        void               onPurchased(q purchase);

        void                onCancelled(StoreProduct product);

        void                onFailed(q purchase, o result);

        void                onFetchInfoFailed();

        void               onConsumed(q purchase);
    }

    interface IUIStoreCallback {
        void onStoreInfoFetchComplete(boolean is_error);
        void onPurchase(StoreProduct product);
        void onConsumed(StoreProduct product);
        void onError(StoreProduct product);
        void onFailed(StoreProduct product, int result);
    }
}
