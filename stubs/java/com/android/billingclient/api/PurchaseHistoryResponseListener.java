// Stand-in for the Play Billing library (1.x), which is not served here: receives the past
// purchases of one SKU type.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
