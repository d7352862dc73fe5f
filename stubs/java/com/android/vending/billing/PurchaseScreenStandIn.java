/*
 * Stores the product's purchase JSON in BillingServiceStandIn.owned when paid and returns it;
 * Play's purchase screen also returns an INAPP_DATA_SIGNATURE extra, which this result never
 * carries.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's purchase screen, opened through the buy intent of BillingServiceStandIn. Unpaid (always,
 * outside tests) it closes as cancelled by the user; paid, it closes with the purchase data of the product.
 */
public class PurchaseScreenStandIn extends Activity {
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "payload";

    static String tokenOf(String sku) {
        return "token." + sku;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(EXTRA_SKU);
        if (!BillingServiceStandIn.paid) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BillingServiceStandIn.USER_CANCELED));
        } else {
            try {
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", "order." + sku);
                purchase.put("packageName", getPackageName());
                purchase.put("productId", sku);
                purchase.put("purchaseTime", System.currentTimeMillis());
                purchase.put("purchaseState", 0);
                purchase.put("developerPayload", getIntent().getStringExtra(EXTRA_PAYLOAD));
                purchase.put("purchaseToken", tokenOf(sku));
                BillingServiceStandIn.owned.put(sku, purchase.toString());
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", BillingServiceStandIn.OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        finish();
    }
}
