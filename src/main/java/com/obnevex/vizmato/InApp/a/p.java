package com.obnevex.vizmato.InApp.a;

import java.util.HashMap;

/**
 * What the billing service reported in one query: the purchases the user owns and the prices of the products asked
 * about, both by product id.
 */
public class p {
    private final HashMap<String, q> mPurchases = new HashMap<>();
    private final HashMap<String, String> mPrices = new HashMap<>();

    /** The owned purchase of this product, or null. */
    public q a(String sku) {
        return mPurchases.get(sku);
    }

    /** The price of this product as the store shows it, or null when the service did not list it. */
    public String b(String sku) {
        return mPrices.get(sku);
    }

    void addPurchase(q purchase) {
        mPurchases.put(purchase.b(), purchase);
    }

    void addPrice(String sku, String price) {
        mPrices.put(sku, price);
    }
}
