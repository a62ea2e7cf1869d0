/*
 * Holds what IabHelper's inventory query found: store details and verified purchases, each keyed
 * by product id. queryInventory fills the package-private maps directly, and callers only read
 * them.
 */
package com.garnevik.halloweenescape.util;

import java.util.HashMap;
import java.util.Map;

/** The products' details and the verified purchases owned. */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
