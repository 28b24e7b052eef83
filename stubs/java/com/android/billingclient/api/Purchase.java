// Stand-in for the Play Billing library (1.x), which is not served here: one purchase. The
// stand-in service never makes one; tests may build one to play a paid user.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;

    public Purchase(String orderId, String sku, long purchaseTime) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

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
