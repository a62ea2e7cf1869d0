/*
 * Parses purchase JSON once IabHelper has verified it. It keeps the product id, used as the
 * Inventory key, and the token that consumeAsync sends; a missing field throws JSONException.
 */
package com.garnevik.halloweenescape.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase whose signed data has verified. */
public class Purchase {
    final String sku;
    final String token;

    Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        sku = data.getString("productId");
        token = data.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }
}
