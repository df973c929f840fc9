/*
 * Manages the one-time premium upgrade through a BillingClient. The constructor sets
 * AppHelper.isPro to the inverse of the stored pro flag, so isPro is true until the upgrade is
 * recorded. Only while it is true does the constructor set up billing and ask the inventory for
 * the premium SKU. startPurchase launches the purchase flow while isPro is true and otherwise
 * reports completion at once. The host activity must forward results through handleActivityResult
 * for the flow to finish. Both listeners store the pro flag and clear isPro when the premium SKU
 * turns up.
 */
package com.bralarix.fastcharging.billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import java.util.ArrayList;

public class ProUpgradeManager {

    private Activity activity;
    private PurchaseCallback callback;
    private BillingClient.PurchaseFinishedListener purchaseListener = new BillingClient.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ErrorInfo error, Purchase purchase) {
            // A null billingClient or a failed result both end in the failure toast, and the
            // stored callback is not called.
            if (billingClient == null || error.isFailure()) {
                showFailure();
                return;
            }

            if (error.isSuccess() && purchase != null) {
                final String sku = "purchase_fast_charging_2020_upgrade_premium";
                // Only the premium SKU counts; a successful purchase of any other SKU changes
                // nothing and does not call the callback.
                if (purchase.getSku().equals(sku)) {
                    PrefHelper.putBoolean(preferences, "fast_charging_2020_pro_version", true);
                    AppHelper.isPro = false;
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        }
    };
    private BillingClient billingClient;
    private BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(ErrorInfo error, Inventory inventory) {
            // On a failed query the stored flag stays as it is, so the next construction of this
            // manager queries again.
            if (error.isFailure()) return;

            try {
                final String sku0 = "purchase_fast_charging_2020_upgrade_premium";
                if (inventory.hasPurchase(sku0)) {
                    PrefHelper.putBoolean(preferences, "fast_charging_2020_pro_version", true);
                    AppHelper.isPro = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private AppPreferences preferences;

    public ProUpgradeManager(Activity activity) {
        this.activity = activity;
        preferences = AppHelper.getPreferences(this.activity);
        // Nothing stored reads as false, which gives isPro true and so runs the billing setup
        // below.
        AppHelper.isPro = !PrefHelper.getBoolean(preferences, "fast_charging_2020_pro_version", false);
        if (AppHelper.isPro) {
            try {
                String app_id = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzJjG1KFxVklDTS+KCow/jaC/i/1QByckPo7pxwcz/svPV9oAfKyIPVnA9UjXQE6YSpwj+V2HRmkADyV0HBmvYVT4rp+nhtKhYfDg2cgbfRFoQx92zoz++j3P+/JU/dsptcTyQOl52t8w8vJi8f8GqUrQZLcovMQsPJQcjFVD93MfvgQzIayE74wK3DgDz7Qy2SAWyx4zF823GcYzpEaZlD/alk+0doTvF2RysDzRfeM+kwigzm37gbkyrGYP+GR4hQCiO17jW1laHZeWr3seUl+VC3XKdhcHaw96J44kf8wQq2JQzEFe0zD3Snb9I9uqK3EyZWU5/VzrDhV7xGMC0wIDAQAB";
                billingClient = new BillingClient(activity, app_id);
                billingClient.startSetup(new BillingClient.SetupFinishedListener() {

                    @Override
                    public void onSetupFinished(ErrorInfo result) {
                        // The inventory query is sent only after setup succeeds, with the premium
                        // SKU as the sole entry of the first list and an empty second list.
                        if (!result.isSuccess()) return;
                        final String sku = "purchase_fast_charging_2020_upgrade_premium";

                        ArrayList<String> list = new ArrayList<>();
                        list.add(sku);
                        ArrayList<String> list1 = new ArrayList<>();
                        try {
                            billingClient.queryInventoryAsync(true, list, list1, inventoryListener);
                        } catch (BillingClient.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPurchase(String sku, PurchaseCallback callback) {
        // Each call replaces the callback, so only the latest caller is told when a purchase
        // finishes.
        this.callback = callback;
        if (AppHelper.isPro) {
            try {
                // If setup threw in the constructor, billingClient is null, this call throws, and
                // the catch shows the failure toast.
                this.billingClient.launchPurchaseFlow(activity, sku, 10088, purchaseListener, "");
            } catch (Exception e) {
                showFailure();
            }
        } else {
            // Already upgraded: no billing call is made and the callback fires immediately.
            if (this.callback != null) {
                this.callback.onDone();
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If this object never created a billing client, for example because the user was
            // already pro, this does nothing, and any exception from forwarding is dropped.
            if (billingClient != null) billingClient.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    private void showFailure() {
        if (activity != null)
            Toast.makeText(activity, "Purchase failed , please try again a later", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once the upgrade is recorded by a purchase, or straight away when it was already
     * recorded.
     */
    public interface PurchaseCallback {
        void onDone();
    }
}
