/*
 * Walks the store from the home screen's store button into DZStoreActivity and its
 * StoreMenuFragment sheet, with StandInBilling as the billing service. A buy tap makes the billing
 * helper request an intent sender, and finishPurchase plays the purchase screen and hands its
 * result back to the store. GateKeepClass decides from the owned products which content ids are
 * locked. GateKeepClass and StoreInfo hold process-wide instances, which newProcess clears after
 * each test as a restart would, and the paid flag is reset beside them. await advances both the
 * main looper and real time, since the billing helper also works off the main thread.
 */
package com.obnevex.vizmato.purchase.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PurchaseScreenStandIn;
import com.android.vending.billing.StandInBilling;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreInfo;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Every test runs on the same fixed 400dp by 900dp screen configuration, in which the store list
 * is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class StoreScreenTest {

    /**
     * Resetting here keeps a paid flag or cached store state from one test out of the next.
     */
    @After
    public void unpaid() throws Exception {
        StandInBilling.setPaid(false);
        newProcess();
    }

    /** Forgets the app's process-wide store state, as a restart does; the billing service keeps its own. */
    private static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{GateKeepClass.class, StoreInfo.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only fields whose type is the class itself, the held instance, are cleared, and
                // setting with a null target reaches static fields.
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void homeOpensTheStoreListingThePacksWithPrices() throws Exception {
        DZStoreActivity store = openStoreFromHome();
        ArrayList<String> rows = new ArrayList<>();
        for (View row : rows(store)) {
            rows.add(text(row, R.id.store_item_title) + " |" + text(row, R.id.store_item_price));
        }
        // Each price text starts with a space, so title + " |" + price reads "Title | $1.99".
        assertEquals("[Visual FX Pack | $1.99, Background Tracks | $1.99, One Month Trial Pack | $1.99]", rows.toString());
    }

    @Test
    public void aPurchaseEndsUnpaidAndTheCancelIsHandled() throws Exception {
        DZStoreActivity store = openStoreFromHome();
        StoreMenuFragment sheet = sheet(store);
        click(store, 0);
        // Tapping the first row selects its product in the sheet before the purchase flow starts.
        assertEquals("Visual FX Pack", sheet.selectedProduct.getProductName());

        // StandInBilling is unpaid, so the screen returns RESULT_CANCELED, after which the sheet
        // drops its selection and the row keeps its price.
        assertEquals(Activity.RESULT_CANCELED, finishPurchase(store));
        assertNull(sheet.selectedProduct);
        assertEquals(" $1.99", text(rows(store).get(0), R.id.store_item_price));
        // Content id 18 stays locked after the cancel.
        assertTrue(GateKeepClass.getInstance(store).isLocked(18));
    }

    @Test
    public void aPaidPurchaseShowsPurchasedAndUnlocksItsContentAlsoOnTheNextVisit() throws Exception {
        // Set before the store opens, so that the purchase screen reports payment.
        StandInBilling.setPaid(true);
        DZStoreActivity store = openStoreFromHome();
        GateKeepClass gate = GateKeepClass.getInstance(store);
        assertTrue(gate.isLocked(18));
        click(store, 0);

        assertEquals(Activity.RESULT_OK, finishPurchase(store));
        // The row's label changes only once the purchase result has been processed in the
        // background, so the test polls for it.
        await(() -> text(rows(store).get(0), R.id.store_item_price).equals("Purchased"));
        assertFalse("Shake comes with the Visual FX Pack", gate.isLocked(18));
        assertTrue("HipHop is not in it", gate.isLocked(405));

        // Clears the singletons as a restart would; the billing side keeps the purchase, so the
        // next visit must read ownership back from it.
        newProcess();
        DZStoreActivity again = openStoreFromHome();
        assertEquals("Purchased", text(rows(again).get(0), R.id.store_item_price));
        // Only the bought pack shows Purchased, while the second row keeps its price.
        assertEquals(" $1.99", text(rows(again).get(1), R.id.store_item_price));
    }

    @Test
    public void offlineABuyTapShowsTheNoInternetAlertAndBuysNothing() throws Exception {
        DZStoreActivity store = openStoreFromHome();
        ConnectivityManager connectivity = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the buy tap must stop before any billing request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(store, 1);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(store.getString(R.string.no_internet_connection_des),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // No intent sender was launched, so no purchase started.
        assertNull(shadowOf(store).getLastIntentSenderRequest());
    }

    @Test
    public void closingTheSheetDisposesTheHelperClosesTheScreenAndTheStoreOpensAgain() throws Exception {
        DZStoreActivity store = openStoreFromHome();
        // Exactly one bound connection exists, the billing service binding made when the store
        // opened.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        store.findViewById(R.id.store_menu_cancel).performClick();
        // Lets the cancel click's dismissal and teardown finish on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertNull(store.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(store.isFinishing());
        // A fresh visit after the close binds again and lists all three packs.
        assertEquals(3, rows(openStoreFromHome()).size());
    }

    @Test
    public void afterTheBillingServiceDropsAPurchaseRebindsAndStillEndsUnpaid() throws Exception {
        DZStoreActivity store = openStoreFromHome();
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        // Simulates the billing service dropping, so the helper must rebind before the buy on row
        // 2 can request a purchase.
        connection.onServiceDisconnected(null);
        click(store, 2);
        // Rebinding and the purchase request happen off the main thread, so the test polls for the
        // request.
        await(() -> shadowOf(store).getLastIntentSenderRequest() != null);

        assertEquals(Activity.RESULT_CANCELED, finishPurchase(store));
        assertNull(sheet(store).selectedProduct);
    }

    @Test
    public void productsForAnIdentifierAreItsOwnAndThePacksHoldingIt() {
        GateKeepClass gate = GateKeepClass.getInstance(RuntimeEnvironment.getApplication());
        // The first entry is the single-item product for the id and the packs holding it follow;
        // id 405 is held only by the trial pack.
        assertEquals("[Buy Shake, Visual FX Pack, Background Tracks, One Month Trial Pack]", names(gate.getProductsForIdentifier(18)));
        assertEquals("[Buy LineArt, Visual FX Pack, Background Tracks, One Month Trial Pack]", names(gate.getProductsForIdentifier(35)));
        assertEquals("[Buy 'Hip-Hop' Theme, One Month Trial Pack]", names(gate.getProductsForIdentifier(405)));
        assertFalse("nothing sells it: free", gate.isLocked(1));
        // Id 1 counts as owned, while 1005 does not.
        assertTrue(gate.isViztuneOwned(1));
        assertFalse(gate.isViztuneOwned(1005));
    }

    @Test
    public void aFacebookShareUnlocksHipHopOnly() {
        GateKeepClass gate = GateKeepClass.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(gate.isLocked(405));
        // Setting hiphopstatus in the app preferences unlocks 405 at once without any purchase,
        // while 510 stays locked.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("hiphopstatus", true).apply();
        assertFalse(gate.isLocked(405));
        assertTrue(gate.isLocked(510));
    }

    private static DZStoreActivity openStoreFromHome() throws Exception {
        // welcomeScreen is stored as true before home is built.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.home_store).performClick();
        // The store button starts DZStoreActivity, and the test builds the store from that same
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        DZStoreActivity store = Robolectric.buildActivity(DZStoreActivity.class, intent).setup().get();
        // The store counts as ready when the sheet's progress bar is gone and the list has rows.
        await(() -> sheet(store).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && !rows(store).isEmpty());
        return store;
    }

    /** Plays Android's part: opens the purchase screen the billing service sent and hands its result back. */
    private static int finishPurchase(DZStoreActivity store) throws Exception {
        // Read before the screen is built; its request code routes the result back to the store.
        ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Creating the screen is enough, because it has already finished after onCreate, as the
        // next assert checks.
        PurchaseScreenStandIn screen = Robolectric.buildActivity(PurchaseScreenStandIn.class, screenIntent).create().get();
        assertTrue(screen.isFinishing());
        int result = shadowOf(screen).getResultCode();
        // Delivers the screen's result and data to the store under the original request code, as
        // Android would.
        shadowOf(store).callOnActivityResult(request.requestCode, result, shadowOf(screen).getResultIntent());
        // Runs the store's result handling before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static StoreMenuFragment sheet(DZStoreActivity store) {
        return (StoreMenuFragment) store.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(DZStoreActivity store, int row) {
        rows(store).get(row).findViewById(R.id.store_item_holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<View> rows(DZStoreActivity store) {
        RecyclerView list = store.findViewById(R.id.store_menu_list);
        ArrayList<View> rows = new ArrayList<>();
        // Counts only the RecyclerView's current child views, the rows it has laid out, not its
        // adapter's item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String names(ArrayList<StoreProduct> products) {
        ArrayList<String> names = new ArrayList<>();
        for (StoreProduct product : products) {
            names.add(product.getProductName());
        }
        return names.toString();
    }

    /** Lets the billing helper's background work and the main looper run until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Makes up to 300 rounds, each advancing the main looper by 20 ms and then sleeping 10 ms
        // of real time for background threads, which gives 6 s of looper time and 3 s of sleep in
        // all.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only when the condition never held.
        throw new AssertionError("timed out");
    }
}
