// Stand-in for the Play Billing library (1.x), which is not served here: one product as the
// billing service lists it. Title and price are made from the product id.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * "pod_product_1" reads "Pod product 1".
     */
    public String getTitle() {
        String title = sku.replace('_', ' ').replace('.', ' ').trim();
        return title.substring(0, 1).toUpperCase(Locale.ENGLISH) + title.substring(1);
    }

    /**
     * The same id always gets the same price, from $1.99 to $9.99.
     */
    public String getPrice() {
        return String.format(Locale.US, "$%d.99", 1 + Math.abs(sku.hashCode() % 9));
    }
}
