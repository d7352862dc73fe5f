package com.obnevex.vizmato.InApp.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service describes it (its JSON purchase data).
 */
public class q {
    private final String mJson;
    private final String mSku;
    private final long mPurchaseTime;
    final String mToken;

    q(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no purchase data");
        }
        JSONObject data = new JSONObject(json);
        mJson = json;
        mSku = data.getString("productId");
        mPurchaseTime = data.optLong("purchaseTime");
        mToken = data.optString("purchaseToken", null);
    }

    /** The product id. */
    public String b() {
        return mSku;
    }

    /** When it was bought, in epoch milliseconds. */
    public long c() {
        return mPurchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase " + mJson;
    }
}
