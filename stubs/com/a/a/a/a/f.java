// Stand-in for the Play in-app billing helper's inventory with its purchases, not the real one.
package com.a.a.a.a;

import com.inapp.billing.iab.util.Inventory;

import java.util.ArrayList;
import java.util.List;

public class f extends Inventory {

    private final List<g> purchases;

    f(List<String> skus, List<g> purchases) {
        super(skus);
        this.purchases = new ArrayList<g>(purchases);
    }

    /** All purchases. */
    public List<g> a() {
        return new ArrayList<g>(purchases);
    }

    /** Drops the purchase of this SKU. */
    public void b(String sku) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).b().equals(sku)) purchases.remove(i);
        }
    }
}
