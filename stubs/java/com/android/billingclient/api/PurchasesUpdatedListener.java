// Stand-in for the Play Billing library (1.x), which is not served here: told how a purchase flow
// ended and which purchases it made (null when none).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
