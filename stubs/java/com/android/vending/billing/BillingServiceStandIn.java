package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obnevex.vizmato.InApp.store.StoreInfo;
import com.obnevex.vizmato.InApp.store.StoreProduct;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Stand-in for Google Play's in-app billing service (not rebuilt). It lists the products of the app's catalogue
 * (StoreInfo) with their prices and answers unpaid: nothing is owned, and its purchase screen
 * (PurchaseScreenStandIn) ends every purchase as cancelled by the user. Only a test sets {@link #paid}; then a
 * purchase succeeds and the product is owned until consumed.
 */
public class BillingServiceStandIn extends Service {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_NOT_OWNED = 8;

    /** Whether purchases are paid for. Never set by the app: only tests turn it on. */
    static boolean paid;
    /** Purchase data of the products bought while paid, by product id. */
    static final LinkedHashMap<String, String> owned = new LinkedHashMap<>();

    private final IBinder binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            StoreInfo catalogue = new StoreInfo();
            catalogue.init();
            try {
                for (StoreProduct product : catalogue.getStoreProducts()) {
                    if (wanted != null && wanted.contains(product.getProductId())) {
                        JSONObject item = new JSONObject();
                        item.put("productId", product.getProductId());
                        item.put("type", "inapp");
                        // the catalogue writes prices as "1.99f"
                        item.put("price", String.format(Locale.US, "$%.2f", Float.parseFloat(product.getPrice())));
                        item.put("title", product.getProductName());
                        details.add(item.toString());
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Intent screen = new Intent(BillingServiceStandIn.this, PurchaseScreenStandIn.class)
                    .putExtra(PurchaseScreenStandIn.EXTRA_SKU, sku)
                    .putExtra(PurchaseScreenStandIn.EXTRA_PAYLOAD, payload);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (String sku : owned.keySet()) {
                if (PurchaseScreenStandIn.tokenOf(sku).equals(purchaseToken)) {
                    owned.remove(sku);
                    return OK;
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
