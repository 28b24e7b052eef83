// Stand-in for the Play Billing library (1.x), which is not served here: one purchase. The
// stand-in service never makes one.
package com.android.billingclient.api;

public class Purchase {
    private String orderId;
    private String sku;
    private long purchaseTime;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase. orderId: " + orderId + ", sku: " + sku + ", purchaseTime: " + purchaseTime;
    }
}
