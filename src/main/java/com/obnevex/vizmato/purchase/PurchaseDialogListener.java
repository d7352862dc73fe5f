/*
 * Listener interface for showing a purchase dialog given a URL and identifier, or hiding it.
 */
package com.obnevex.vizmato.purchase;

public interface PurchaseDialogListener {
    void showPurchaseDialog(String url, int identifier);
    void hidePurchaseDialog();
}
