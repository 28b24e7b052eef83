/*
 * Sells subscriptions through Google Play Billing and logs what the user bought. init opens the
 * billing connection. When setup succeeds, it asks for the details of three subscription SKUs and,
 * separately, for the subscription purchase history. The details go into a bottom sheet, and
 * picking a row there starts the purchase flow for that SKU. Purchase results come back to
 * onPurchasesUpdated, and both they and the history are only logged.
 */
package com.project.pod.Utilities.Services;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.BillingDialogAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AndroidBillingClient implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    private Activity activity;

    /**
     * Keeps the Activity because the billing client, the string lookups, the purchase flow and the
     * dialog all need it.
     */
    public AndroidBillingClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before anything else: showBillingFlow uses mBillingClient, which is only built
     * here.
     */
    public void init() {
        initBillingClient();
    }

    private void initBillingClient() {
        // Registers this object as the PurchasesUpdatedListener, so results from launchBillingFlow
        // arrive in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // Queries only start after a successful setup; with any other code no dialog
                // appears and nothing is logged.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The SKU ids come from string resources, so the offered products can change
                    // without code changes.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(activity.getString(R.string.test_product));
                    skuList.add(activity.getString(R.string.pod_product_1));
                    skuList.add(activity.getString(R.string.pod_product_2));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // The type must be SUBS, to match the purchase type used in showBillingFlow.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(
                            params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // The dialog appears only when the query succeeded and
                                    // returned a list.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        showProductDialog(skuDetailsList);
                                    }
                                }
                            });
                    // Runs alongside the SKU query, so its log lines may come before or after the
                    // dialog opens.
                    mBillingClient.queryPurchaseHistoryAsync(
                            BillingClient.SkuType.SUBS,
                            new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(int responseCode,
                                                                      @Nullable List<Purchase> purchaseList) {
                                    Calendar calendar;
                                    if (responseCode == BillingClient.BillingResponse.OK &&
                                            purchaseList != null) {
                                        for (Purchase purchase : purchaseList) {
                                            calendar = Calendar.getInstance();
                                            // getPurchaseTime is in epoch milliseconds; the
                                            // Calendar turns it into a readable date for the log.
                                            calendar.setTimeInMillis(purchase.getPurchaseTime());
                                            Log.d("POD_Purchase", "OrderId: " + purchase.getOrderId()
                                                    + " Time: " + calendar.getTime().toString() + " \n" + purchase.toString());
                                        }
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };
        mBillingClient.startConnection(billingClientStateListener);
    }

    private void showBillingFlow(String sku) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // rc is the billing response code for starting the flow; it is only logged, and the
        // purchase result arrives later through onPurchasesUpdated.
        int rc = mBillingClient.launchBillingFlow(activity, flowParams);
        Log.d("BILLING", "rc = " + rc);
    }

    @Override
    public void onPurchasesUpdated(int resultCode, @Nullable List<Purchase> purchases) {

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d("POD_Purchase", "OrderId: " + purchase.getOrderId() + " \n" + purchase.toString());
            }
        }

    }

    /**
     * The adapter and the click handler use the same skuDetailsList, so a row's position gives its
     * SKU.
     */
    private void showProductDialog(final List<SkuDetails> skuDetailsList) {
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setHeader(R.layout.dialog_billing_header)
                .setAdapter(new BillingDialogAdapter(skuDetailsList, activity))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object o, View view, int position) {
                        // A position of -1 does nothing; any other position starts the purchase
                        // for that SKU and closes the sheet.
                        if (position != -1) {
                            showBillingFlow(skuDetailsList.get(position).getSku());
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
