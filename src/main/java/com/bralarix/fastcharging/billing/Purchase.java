package com.bralarix.fastcharging.billing;

/**
 * One bought item, known by its SKU.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        // The SKU is the key Inventory stores this purchase under.
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
