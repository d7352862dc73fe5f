package com.obnevex.vizmato.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevex.vizmato.InApp.a.o;
import com.obnevex.vizmato.InApp.a.p;
import com.obnevex.vizmato.InApp.a.q;
import com.obnevex.vizmato.dialog.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The gate over purchases, one per process. It owns the billing Store and the StoreInfo catalogue, keeps each
 * product's price and purchase state as the billing service reports them, hands the outcomes to the store sheet
 * (IUIStoreCallback) and answers whether content is still locked.
 */
public class GateKeepClass implements GateKeeper, StoreHelper.StoreCallback {
    private static final String TAG = GateKeepClass.class.getSimpleName();
    /** The HipHop theme, which a share unlocks as well as its purchase. */
    private static final int HIPHOP_ID = 405;
    private static final String HIPHOP_SHARED = "hiphopstatus";
    private static GateKeepClass sInstance;

    private final Context mContext;
    private final Store mStore;
    private StoreInfo mStoreInfo;
    private p mInventory;
    private StoreHelper.IUIStoreCallback mUICallback;
    /** The product of the purchase under way, for a failure that names no purchase. */
    private StoreProduct mPendingProduct;

    public static synchronized GateKeepClass getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GateKeepClass(context.getApplicationContext());
        }
        return sInstance;
    }

    private GateKeepClass(Context context) {
        mContext = context;
        mStore = new Store(context, this);
    }

    /** The catalogue, loaded on first use. */
    public StoreInfo fetchStoreInfo() {
        if (mStoreInfo == null) {
            mStoreInfo = StoreInfo.getInstance();
        }
        return mStoreInfo;
    }

    /** Gives the catalogue the prices and purchases of the billing service's last answer. */
    public void updateStoreInfor() {
        if (mInventory == null) {
            return;
        }
        for (StoreProduct product : fetchStoreInfo().getStoreProducts()) {
            String price = mInventory.b(product.getProductId());
            if (price != null) {
                product.setPrice(price);
            }
            q purchase = mInventory.a(product.getProductId());
            product.mIsPurchased = purchase != null;
            if (purchase != null) {
                product.setPurchaseDate(purchase.c());
            }
        }
    }

    /** Connects to the billing service (from a service: no purchase can start until a screen sets the store up). */
    public void getServerUpdate() {
        if (mStore.mHelper == null) {
            mStore.setupStoreHelper(mContext);
        }
    }

    /** Asks the billing service for the prices and the purchases of every product of the catalogue. */
    public void fetchProductInfo() {
        ArrayList<String> productIds = new ArrayList<>();
        for (StoreProduct product : fetchStoreInfo().getStoreProducts()) {
            productIds.add(product.getProductId());
        }
        mStore.getProductInfo(productIds);
    }

    public void setHelperCallback(StoreHelper.IUIStoreCallback callback) {
        mUICallback = callback;
    }

    /** Sets the store up on the activity that will host purchases and receive their results. */
    public void setUpStoreHelper(Activity activity) {
        mStore.setupStoreHelper(activity);
    }

    public void disposeHelper() {
        mUICallback = null;
        mStore.disposeStoreHelper();
    }

    public void purchaseProduct(StoreProduct product) {
        mPendingProduct = product;
        mStore.purchaseProduct(product);
    }

    /** To be called from the host activity's onActivityResult; returns whether the result was a purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ArrayList<StoreProduct> getProductsForIdentifier(int internalId) {
        ArrayList<StoreProduct> products = new ArrayList<>();
        ArrayList<String> productIds = new ArrayList<>();
        for (StoreProduct product : fetchStoreInfo().getStoreProducts()) {
            if (product.getInternalIdentifier() == internalId) {
                products.add(product);
                productIds.add(product.getProductId());
            }
        }
        for (StoreProduct pack : fetchStoreInfo().getStoreProducts()) {
            String[] linked = pack.getLinkedProducts();
            if (linked != null && !products.contains(pack) && !Collections.disjoint(Arrays.asList(linked), productIds)) {
                products.add(pack);
            }
        }
        return products;
    }

    /**
     * Whether the content with this internal identifier still needs a purchase: it is for sale and neither its
     * product nor a pack holding it is owned (an owned trial pack counts only while days are left). HipHop is also
     * unlocked by a share.
     */
    public boolean isLocked(int internalId) {
        if (internalId == HIPHOP_ID && AppUtils.getPreferences(mContext).getBoolean(HIPHOP_SHARED, false)) {
            return false;
        }
        ArrayList<StoreProduct> products = getProductsForIdentifier(internalId);
        for (StoreProduct product : products) {
            if (product.mIsPurchased && !(product.isTrialPack() && product.getDaysLeft() <= 0)) {
                return false;
            }
        }
        return !products.isEmpty();
    }

    public boolean isViztuneOwned(int trackId) {
        return !isLocked(trackId);
    }

    private StoreProduct findProduct(String productId) {
        for (StoreProduct product : fetchStoreInfo().getStoreProducts()) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    @Override
    public void onProductInfoAvailable(p inventory) {
        mInventory = inventory;
        updateStoreInfor();
        onProductUpdateCompletion();
    }

    @Override
    public void onProductUpdateCompletion() {
        if (mUICallback != null) {
            mUICallback.onStoreInfoFetchComplete(true);
        }
    }

    @Override
    public void onPurchased(q purchase) {
        StoreProduct product = findProduct(purchase.b());
        mPendingProduct = null;
        if (product != null) {
            product.mIsPurchased = true;
            product.setPurchaseDate(purchase.c());
        }
        if (mUICallback != null) {
            mUICallback.onPurchase(product);
        }
    }

    @Override
    public void onCancelled(StoreProduct product) {
        if (mUICallback != null) {
            mUICallback.onError(product);
        }
    }

    @Override
    public void onFailed(q purchase, o result) {
        Log.w(TAG, "purchase failed: " + result);
        StoreProduct product = purchase != null ? findProduct(purchase.b()) : mPendingProduct;
        mPendingProduct = null;
        if (mUICallback != null) {
            mUICallback.onFailed(product, result.a());
        }
    }

    @Override
    public void onFetchInfoFailed() {
        if (mUICallback != null) {
            mUICallback.onStoreInfoFetchComplete(false);
        }
    }

    @Override
    public void onConsumed(q purchase) {
        StoreProduct product = findProduct(purchase.b());
        if (product != null) {
            product.mIsPurchased = false;
        }
        if (mUICallback != null) {
            mUICallback.onConsumed(product);
        }
    }
}
