package com.obnevex.vizmato.InApp.a;

import com.obnevex.vizmato.InApp.store.StoreProduct;

import java.util.List;

/**
 * A store request waiting for the billing helper: type b is 0 for product info (ids in a), 1 for a purchase and 2
 * for a consume (the product in a()).
 */
public class r {
    public int b;
    public List<String> a;
    private StoreProduct mProduct;

    public r(int type, List<String> productIds) {
        b = type;
        a = productIds;
    }

    public r(int type, StoreProduct product) {
        b = type;
        mProduct = product;
    }

    public StoreProduct a() {
        return mProduct;
    }
}
