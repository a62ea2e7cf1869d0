/*
 * Parses one product entry from the store. Its id becomes the Inventory key, and a missing
 * productId or description throws JSONException, which ends the query as ERROR.
 */
package com.garnevik.halloweenescape.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it. */
public class SkuDetails {
    final String sku;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        sku = data.getString("productId");
        description = data.getString("description");
    }

    public String getDescription() {
        return description;
    }
}
