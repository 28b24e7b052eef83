// Stand-in for the Play Billing library (1.x), which is not served here: told when the
// connection to the billing service is up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
