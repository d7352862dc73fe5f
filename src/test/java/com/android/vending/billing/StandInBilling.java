package com.android.vending.billing;

/**
 * Tests only: turns the billing stand-in to paid, and back to unpaid with nothing owned.
 */
public final class StandInBilling {

    private StandInBilling() {
    }

    public static void setPaid(boolean paid) {
        BillingServiceStandIn.paid = paid;
        if (!paid) {
            BillingServiceStandIn.owned.clear();
        }
    }
}
