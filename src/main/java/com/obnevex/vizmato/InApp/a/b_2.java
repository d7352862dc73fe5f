package com.obnevex.vizmato.InApp.a;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper. It binds the billing service (in-app billing API 3, products of type "inapp"),
 * asks it for prices and owned purchases, opens its purchase screen and consumes purchases. One operation runs at a
 * time; listeners hear back on the main thread. The purchase result arrives in the host activity's
 * onActivityResult, which must be handed to {@link #a(int, int, Intent)}.
 */
public class b_2 {
    private static final String TAG = "BillingHelper";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /** The billing service takes at most this many product ids per details query. */
    private static final int DETAILS_BATCH = 20;

    /** Response codes: the billing service's own (0 and up) and this helper's (negative). */
    public static final int RESPONSE_OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int REMOTE_EXCEPTION = -1001;
    public static final int BAD_RESPONSE = -1002;
    public static final int SEND_INTENT_FAILED = -1004;
    public static final int USER_CANCELLED = -1005;
    public static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

    /** Set once the helper is disposed or has lost the billing service: it can only be replaced by a new one. */
    public boolean c;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection mConnection;
    private IInAppBillingService mService;
    private String mAsyncOperation;
    private int mPurchaseRequestCode;
    private l mPurchaseListener;

    /**
     * @param base64Key the app's licence public key from the Play console; purchase signatures are not checked with
     *                  it by this helper.
     */
    public b_2(Context context, String base64Key) {
        mContext = context.getApplicationContext();
    }

    /** Binds the billing service; the listener hears whether in-app products are supported. */
    public void a(final m listener) {
        Intent intent = new Intent(BIND_ACTION);
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new o(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                }
            });
            return;
        }
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (c) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                o result;
                if (mService == null) {
                    result = new o(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE);
                        result = new o(response, response == RESPONSE_OK ? "Setup successful." : "In-app billing not supported.");
                    } catch (RemoteException e) {
                        result = new o(REMOTE_EXCEPTION, "Billing service failed during setup.");
                    }
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                c = true;
            }
        };
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new o(BILLING_UNAVAILABLE, "Billing service could not be bound."));
                }
            });
        }
    }

    /** Disposes the helper: unbinds the billing service. Refused while an operation runs. */
    public void a() throws i {
        synchronized (this) {
            if (mAsyncOperation != null) {
                throw new i("Can't dispose the billing helper while " + mAsyncOperation + " runs.");
            }
            c = true;
        }
        mPurchaseListener = null;
        mService = null;
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }

    /** Marks the running operation as ended, so a new one may start. */
    public synchronized void b() {
        mAsyncOperation = null;
    }

    private synchronized void startOperation(String operation) throws i {
        if (mAsyncOperation != null) {
            throw new i("Can't start " + operation + " while " + mAsyncOperation + " runs.");
        }
        mAsyncOperation = operation;
    }

    /** Opens the billing service's purchase screen for the product; the result comes through a(int, int, Intent). */
    public void a(Activity activity, String sku, int requestCode, l listener, String payload) throws i {
        startOperation("a purchase");
        o failure;
        try {
            Bundle answer = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE, payload);
            int response = responseOf(answer);
            if (response == RESPONSE_OK) {
                PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                mPurchaseRequestCode = requestCode;
                mPurchaseListener = listener;
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new o(response, "Unable to buy " + sku + ".");
        } catch (RemoteException e) {
            failure = new o(REMOTE_EXCEPTION, "Billing service failed to start the purchase.");
        } catch (IntentSender.SendIntentException e) {
            failure = new o(SEND_INTENT_FAILED, "Could not open the purchase screen.");
        }
        mPurchaseListener = null;
        b();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes an activity result; returns whether it was the result of the purchase this helper started, in which case
     * the purchase listener hears the outcome.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != mPurchaseRequestCode || mPurchaseListener == null) {
            return false;
        }
        l listener = mPurchaseListener;
        mPurchaseListener = null;
        b();
        o result;
        q purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new o(USER_CANCELLED, "Purchase cancelled by the user.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new o(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseOf(data.getExtras()) != RESPONSE_OK) {
            result = new o(responseOf(data.getExtras()), "Purchase failed.");
        } else {
            try {
                purchase = new q(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new o(RESPONSE_OK, "Purchase successful.");
            } catch (JSONException e) {
                result = new o(BAD_RESPONSE, "Purchase data unreadable.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase in the background. */
    public void a(final q purchase, final j listener) throws i {
        startOperation("a consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final o result = consume(purchase);
                b();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Consumes the purchase on the calling thread. */
    public void b(q purchase) throws a_2 {
        o result = consume(purchase);
        if (result.d()) {
            throw new a_2(result);
        }
    }

    /** Asks for the owned purchases in the background. */
    public void a(n listener) throws i {
        a(false, null, listener);
    }

    /** Asks for the owned purchases and, with details, the prices of the given products, in the background. */
    public void a(final boolean details, final List<String> skus, final n listener) throws i {
        startOperation("an inventory query");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final p inventory = new p();
                o result;
                try {
                    result = queryPurchases(inventory);
                    if (result.c() && details && skus != null) {
                        result = queryPrices(skus, inventory);
                    }
                } catch (RemoteException e) {
                    result = new o(REMOTE_EXCEPTION, "Billing service failed to answer the query.");
                } catch (JSONException e) {
                    result = new o(BAD_RESPONSE, "Billing service answer unreadable.");
                }
                b();
                final o outcome = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(outcome, outcome.c() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    private o queryPurchases(p inventory) throws RemoteException, JSONException {
        String continuation = null;
        do {
            Bundle answer = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE, continuation);
            int response = responseOf(answer);
            if (response != RESPONSE_OK) {
                return new o(response, "Billing service refused the purchases query.");
            }
            ArrayList<String> purchases = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (purchases != null) {
                for (String json : purchases) {
                    inventory.addPurchase(new q(json));
                }
            }
            continuation = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuation != null);
        return new o(RESPONSE_OK, "Purchases read.");
    }

    private o queryPrices(List<String> skus, p inventory) throws RemoteException, JSONException {
        for (int start = 0; start < skus.size(); start += DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(start, Math.min(skus.size(), start + DETAILS_BATCH))));
            Bundle answer = service().getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE, query);
            int response = responseOf(answer);
            if (response != RESPONSE_OK) {
                return new o(response, "Billing service refused the product query.");
            }
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details != null) {
                for (String json : details) {
                    JSONObject item = new JSONObject(json);
                    inventory.addPrice(item.getString("productId"), item.getString("price"));
                }
            }
        }
        return new o(RESPONSE_OK, "Products read.");
    }

    private o consume(q purchase) {
        if (purchase.mToken == null) {
            return new o(BAD_RESPONSE, "Purchase of " + purchase.b() + " has no token.");
        }
        try {
            int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
            return new o(response, response == RESPONSE_OK ? "Consumed." : "Billing service refused the consume.");
        } catch (RemoteException e) {
            return new o(REMOTE_EXCEPTION, "Billing service failed to consume.");
        }
    }

    private IInAppBillingService service() throws RemoteException {
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("Billing service disconnected.");
        }
        return service;
    }

    /** The response code of a service answer; the service may leave it out (OK) or give it as a long. */
    private static int responseOf(Bundle answer) {
        Object code = answer == null ? null : answer.get("RESPONSE_CODE");
        if (code == null) {
            return RESPONSE_OK;
        }
        return ((Number) code).intValue();
    }

    /** Runs the listener call on the main thread unless the helper has been disposed. */
    private void post(final Runnable call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!c) {
                    call.run();
                } else {
                    Log.w(TAG, "billing helper disposed: result dropped");
                }
            }
        });
    }
}
