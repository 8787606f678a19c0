// Stand-in for the Play in-app billing helper's inventory, not the real one. It holds details only
// for the SKUs that were queried, made from their names (see SkuDetails).
package com.inapp.billing.iab.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    protected Inventory(List<String> skus) {
        for (String sku : skus) {
            details.put(sku, new SkuDetails(sku));
        }
    }

    /** The details of a queried SKU, or null for one that was not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
