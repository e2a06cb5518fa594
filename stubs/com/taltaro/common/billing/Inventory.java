// Stand-in for Google Play in-app billing's Inventory: the products owned when it was queried.
package com.taltaro.common.billing;

import java.util.HashSet;
import java.util.Set;

public final class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = new HashSet<>(owned);
    }

    /** The purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return owned.contains(sku) ? new Purchase(sku) : null;
    }
}
