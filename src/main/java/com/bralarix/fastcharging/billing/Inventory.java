package com.bralarix.fastcharging.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports for this user, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        // One entry per SKU: a second purchase with the same SKU replaces the first.
        purchases.put(purchase.getSku(), purchase);
    }
}
