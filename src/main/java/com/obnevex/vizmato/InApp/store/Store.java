/*
 * Runs product-info, purchase and consume requests through a b_2 helper whose setup finishes
 * asynchronously, and holds them in mRequestObject until that setup reports back. setupStoreHelper
 * stores the context and starts setup. The setup listener then calls checkForRequestQueue, which
 * replays the queue in order, or answers each entry with a failure callback if setup failed.
 * Helper results come back through the listener fields, which forward them to mCallback and, after
 * a successful consume, drain the queue again. mSetUpComplete, mHelper and mInventory are shared
 * by all these paths, and whenever mHelper.c is true a request rebuilds the helper and waits in
 * the queue.
 */
package com.obnevex.vizmato.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevex.vizmato.InApp.a.a_2;
import com.obnevex.vizmato.InApp.a.b_2;
import com.obnevex.vizmato.InApp.a.i;
import com.obnevex.vizmato.InApp.a.j;
import com.obnevex.vizmato.InApp.a.l;
import com.obnevex.vizmato.InApp.a.m;
import com.obnevex.vizmato.InApp.a.n;
import com.obnevex.vizmato.InApp.a.o;
import com.obnevex.vizmato.InApp.a.p;
import com.obnevex.vizmato.InApp.a.q;
import com.obnevex.vizmato.InApp.a.r;

import java.util.ArrayList;
import java.util.List;

public class Store implements  StoreHelper{
    private final static String TAG = Store.class.getSimpleName();
    /**
     * Passed as the second argument when setupStoreInfo constructs the helper.
     */
    private final static String api_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Passed as the last argument of the purchase launch in beginPurchageProduct.
     */
    private final static String DEVELOPER_PAYLOAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB";
    /**
     * Null until setupStoreInfo runs, and null again after disposeStoreHelper. mSetUpComplete is
     * set true only by the setup listener and is cleared before mHelper is nulled, so the
     * mSetUpComplete checks come before every read of mHelper.c.
     */
    b_2 mHelper;
    StoreCallback mCallback;
    /**
     * Set only by mQueryFinishedListener after a successful query. consumeProduct and
     * consumeProductTest look purchases up here, so a product-info query must have succeeded
     * before either can consume.
     */
    p mInventory;
    /**
     * Set by the setup listener alongside mSetUpComplete and records whether the latest setup
     * attempt failed.
     */
    boolean IS_ERROR;
    Context mContext;
    boolean mSetUpComplete = false;
    /**
     * FIFO of pending requests, created on the first enqueue. Each entry carries a code: 0 for
     * product info with a list payload, 1 for purchase and 2 for consume, both with a product
     * payload.
     */
    private ArrayList<r> mRequestObject;

    /**
     * Only the callback is kept. mContext stays null until setupStoreHelper runs, so that call
     * must come before any request can reach a helper.
     */
    public Store(Context cxt, StoreCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setStoreCallback(StoreCallback callback) {
        mCallback = callback;
    }

    @Override
    public void getProductInfo(List<String> productlist) {
        Log.e(TAG, "getProductInfo: ");
        // Takes one of three paths. If not set up, it queues code 0 for the setup listener. If set
        // up but mHelper.c is true, it rebuilds the helper and queues. Otherwise it queries at
        // once.
        if (mSetUpComplete) {
            if (mHelper.c) {
                // restartIAhelper clears mSetUpComplete and starts a new asynchronous setup, so
                // the request is queued for checkForRequestQueue to replay when that setup reports
                // back.
                restartIAhelper();
                addToRequestQueue(productlist, 0);
            } else {
                executeProductInfoRequest(productlist);
            }
        } else {
            addToRequestQueue(productlist, 0);
        }
    }

    /**
     * Appends to the tail, so requests replay in arrival order. checkForRequestQueue removes an
     * entry whose code is not 0, 1 or 2 and takes no other action for it.
     */
    private void addToRequestQueue(List<String> productlist, int request_type) {
        if (mRequestObject == null) {
            mRequestObject = new ArrayList<>();
        }
        r queue = new r(request_type, productlist);
        mRequestObject.add(queue);
    }

    /**
     * Casts mContext to Activity, so setupStoreHelper must have been given an Activity or the cast
     * throws ClassCastException. The purchase result later arrives at mPurchaseFinishedListener.
     * If the helper throws i, the product is reported through onCancelled.
     */
    private void beginPurchageProduct(StoreProduct product) {
        try {
            Log.e("PURCHASE", "beginPurchageProduct ");

            if (mHelper != null) {
                // The same b() call also comes before the query in executeProductInfoRequest and
                // before the final a() in disposeStoreHelper.
                mHelper.b();
            }

            mHelper.a((Activity) mContext, product.getProductId(),
                    10001, mPurchaseFinishedListener,
                    DEVELOPER_PAYLOAD);
        } catch (i e) {
            e.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

    @Override
    public void purchaseProduct(StoreProduct product) {
        // Splits the same three ways as getProductInfo, using code 1. Here the rebuild is written
        // out as disposeStoreHelper followed by setupStoreInfo.
        if (mSetUpComplete) {
            Log.e("PURCHASE", "set up complete purchase product ");
            if (mHelper.c) {
                disposeStoreHelper();
                setupStoreInfo();
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                r queue = new r(1, product);
                mRequestObject.add(queue);
            } else {
                beginPurchageProduct(product);
            }
        } else {
            // checkForRequestQueue later replays this through beginPurchageProduct, or reports
            // onCancelled for it if setup failed.
            Log.e(TAG, "put end of queue");
            if (mRequestObject == null) {
                mRequestObject = new ArrayList<>();
            }
            r queue = new r(1, product);
            mRequestObject.add(queue);
        }
    }

    @Override
    public void restoreProduct(StoreProduct product) {
    }

    @Override
    public void consumeProduct(StoreProduct product) {
        // When ready, looks the purchase up in mInventory by product id and hands it to the
        // helper, and completion arrives at mConsumeFinishedListener. If no purchase matches,
        // nothing is called and no callback fires.
        try {

            if (mSetUpComplete) {
                if (mHelper.c) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    r queue = new r(2, product);
                    mRequestObject.add(queue);
                } else {
                    q purchase = mInventory.a(product.getProductId());
                    if (purchase != null) {
                        Log.e(TAG, "purchase" + purchase.b());
                        mHelper.a(purchase, mConsumeFinishedListener);
                    }
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                r queue = new r(2, product);
                mRequestObject.add(queue);
            }
        } catch (i e) {
            // A thrown i re-queues the consume as code 2 instead of reporting it, so it waits for
            // the next queue drain.
            if (mRequestObject == null) {
                mRequestObject = new ArrayList<>();
            }
            r queue = new r(2, product);
            mRequestObject.add(queue);
            e.printStackTrace();
        }
    }

    /**
     * Like consumeProduct, but it calls the helper's one-argument b(purchase) with no listener, so
     * no onConsumed call and no queue drain follow. When mHelper.c is true it only queues and does
     * not rebuild the helper.
     */
    public void consumeProductTest(StoreProduct product) {
        try {

            if (mSetUpComplete) {
                if (mHelper.c) {
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    r queue = new r(2, product);
                    mRequestObject.add(queue);
                } else {
                    q purchase = mInventory.a(product.getProductId());
                    if (purchase != null) {
                        Log.e(TAG, "purchase" + purchase.b());
                        mHelper.b(purchase);
                    }
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                r queue = new r(2, product);
                mRequestObject.add(queue);
            }
        } catch (a_2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns false when no helper exists. Otherwise the hosting Activity's result data
        // reaches the helper only through this call.
        return (mHelper != null) ? mHelper.a(requestCode, resultCode, data) : false;
    }

    @Override
    public void checkForPurchasedItem() {
        // Has no mSetUpComplete check, so a helper must already have been created by
        // setupStoreHelper.
        try {
            mHelper.a(mGotInventoryListener);
        } catch (i e1) {
            e1.printStackTrace();
        }
    }

    n mGotInventoryListener = new n() {
        @Override
        public void onQueryInventoryFinished(o result,
                                             p inventory) {
            if (result.d()) {

            }
        }
    };

    private void getListOfUserPurchasedItems() {
        try {
            mHelper.a(mGotInventoryListener);
        } catch (i e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Receives the query started in executeProductInfoRequest. When result.d() is true the fetch
     * is reported as failed. Otherwise the inventory is kept for later consume lookups before the
     * callback is notified.
     */
    n mQueryFinishedListener = new n() {
        @Override
        public void onQueryInventoryFinished(o result,
                                             p inventory) {
            if (result.d()) {
                Log.e(TAG, "onQueryInventoryFinished: fail " + result.b());
                mCallback.onFetchInfoFailed();
            } else {
                Log.e(TAG, "onQueryInventoryFinished: success");
                mInventory = inventory; // fetched product array, usable product refence from catalogue
                mCallback.onProductInfoAvailable(inventory);
            }
        }
    };

    l mPurchaseFinishedListener = new l() {
        @Override
        public void onIabPurchaseFinished(o result, q purchase) {
            // Both a true result.d() and a null purchase end in onFailed with the same arguments,
            // so onFailed may receive a null purchase. Only a non-null purchase with d() false
            // reaches onPurchased.
            if (result.d()) {
                Log.e(TAG, "onIabPurchaseFinished: cancel");
                Log.d("PURCHASE", "Error purchasing: " + result);
                mCallback.onFailed(purchase, result);
                return;
            }

            if (purchase == null) {
                Log.e(TAG, "onIabPurchaseFinished: cancel");
                Log.d("PURCHASE", "Error purchasing: " + result);
                mCallback.onFailed(purchase, result);
                return;
            }

            Log.e("PURCHASE", "Successful " + purchase);
            mCallback.onPurchased(purchase);
        }
    };

    j mConsumeFinishedListener = new j() {
        public void onConsumeFinished(q purchase, o result) {

            // Only a true result.c() reports onConsumed and drains the queue. Otherwise no
            // callback fires for this consume.
            if (result.c()) {
                mCallback.onConsumed(purchase);
                checkForRequestQueue();
            }
        }
    };

    /*****
     * setup the store
     ****/
    public void setupStoreHelper(Context cxt) {
        // Must be the Activity that will host purchases, because beginPurchageProduct casts this
        // context.
        mContext = cxt;
        setupStoreInfo();
    }

    private void restartIAhelper() {
        // Disposing first nulls mHelper, which is what lets setupStoreInfo build a new one,
        // because setupStoreInfo does nothing while a helper exists.
        disposeStoreHelper();
        setupStoreInfo();
    }

    private void setupStoreInfo() {
        Log.e(TAG, "setup store helper");
        // If a helper already exists, this returns without starting setup, so no listener call and
        // no queue drain follow.
        if (mHelper == null) {
            mSetUpComplete = false;
            mHelper = new b_2(mContext, api_key);
            mHelper.a(new m() {
                public void onIabSetupFinished(o result) {
                    if (!result.c()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, "Problem setting up In-app Billing: " + result);
                        // Even on failure the queue is drained. With mSetUpComplete false, each
                        // pending request gets a failure callback instead of staying queued.
                        IS_ERROR = true;
                        mSetUpComplete = false;
                        checkForRequestQueue();
                    } else {
                        Log.e(TAG, "success " + result);
                        // Hooray, IAB is fully set up!
                        mSetUpComplete = true;
                        IS_ERROR = false;
                        checkForRequestQueue();
                    }

                }
            });
        }
    }

    /**
     * Removes entries from the head until the queue is empty. With setup complete, code 0 goes to
     * executeProductInfoRequest, 1 to beginPurchageProduct and 2 to consumeProduct. Otherwise 0
     * gives onFetchInfoFailed, and 1 or 2 give onCancelled. Example: a queue of [0, 1] after a
     * failed setup produces onFetchInfoFailed, then onCancelled(product).
     */
    final void checkForRequestQueue() {
        if (mRequestObject != null) {
            if (mSetUpComplete == true) {
                while (mRequestObject.size() > 0) {
                    r rObj = mRequestObject.remove(0);
                    if (rObj.b == 0) {
                        executeProductInfoRequest(rObj.a);

                    } else if (rObj.b == 1) {
                        beginPurchageProduct(rObj.a());
                    } else if (rObj.b == 2) {
                        consumeProduct(rObj.a());
                    }
                }
            } else {
                while (mRequestObject.size() > 0) {
                    r rObj = mRequestObject.remove(0);
                    if (rObj.b == 0) {
                        mCallback.onFetchInfoFailed();

                    } else if (rObj.b == 1) {
                        mCallback.onCancelled(rObj.a());
                    } else if (rObj.b == 2) {
                        mCallback.onCancelled(rObj.a());
                    }
                }
            }
        }
    }

    private void executeProductInfoRequest(List<String> productlist) {
        try {
            // Follows the same ready checks as getProductInfo, using code 0. A thrown i is only
            // printed, so mCallback hears nothing for that request.
            if (mSetUpComplete) {
                if (mHelper.c) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    r queue = new r(0, productlist);
                    mRequestObject.add(queue);
                } else {
                    Log.e(TAG, "executeProductInfoRequest: ");
                    mHelper.b();
                    mHelper.a(true, productlist, mQueryFinishedListener);
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                r queue = new r(0, productlist);
                mRequestObject.add(queue);
            }

        } catch (i e) {
            e.printStackTrace();
        }
    }

    private void consumeProduct() {
    }


    public void disposeStoreHelper() {
        // Clearing the flag first sends later requests to the queue. mHelper is nulled even when
        // the helper throws i, so the next setupStoreInfo creates a fresh helper.
        mSetUpComplete = false;
        // very important:
        // dispose of the helper, so we don't leak any resources.
        if (mHelper != null) {
            try {
                mHelper.b();
                mHelper.a();
            } catch (i e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }
}
