// Stand-in for Google Play in-app billing's Purchase: a paid product.
package com.taltaro.common.billing;

public final class Purchase {
    private final String sku;

    /**
     * Holds only the SKU; no token or order id.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() { return sku; }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
