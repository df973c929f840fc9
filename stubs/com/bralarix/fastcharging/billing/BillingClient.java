/*
 * Stands in for the in-app billing client that ProUpgradeManager uses: the helper that binds the
 * store's billing service, asks it for the user's purchases and runs the purchase flow. That
 * service is not rebuilt here, so this stand-in answers unpaid: setup succeeds, the inventory
 * holds no purchase and a purchase flow ends in a failure result. Only a test's own call to
 * setPaidForTest makes it answer paid; no main code calls it.
 */
package com.bralarix.fastcharging.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class BillingClient {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static boolean paid;

    public BillingClient(Activity activity, String publicKey) {
    }

    /** For tests only: the SKUs asked for count as bought, and purchase flows succeed. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new ErrorInfo(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    InventoryListener listener) throws BillingException {
        Inventory inventory = new Inventory();
        if (paid) {
            for (String sku : itemSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        listener.onQueryInventoryFinished(new ErrorInfo(RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        if (paid) {
            listener.onPurchaseFinished(new ErrorInfo(RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new ErrorInfo(RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
        }
    }

    /** No store screen is started here, so no result is ever ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface SetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    public static class BillingException extends Exception {
    }
}
