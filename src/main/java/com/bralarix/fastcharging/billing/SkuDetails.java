/*
 * Wraps one product's JSON text. The constructor parses it, throwing JSONException on malformed
 * text. It keeps productId, an empty string when the key is absent, and the raw text, which
 * toString returns after a prefix.
 */
package com.bralarix.fastcharging.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String productId;
    private final String json;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
