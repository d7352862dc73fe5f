/*
 * The catalogue of store products, set up by init before reading.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;

/**
 * The store catalogue.
 */
public interface IStoreInfo {

    void init();

    ArrayList<StoreProduct> getStoreProducts();
}
