/*
 * Supplies a ListView-style list of billing products, one row per SkuDetails showing its title and
 * price.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.project.pod.R;

import java.util.List;

/**
 * Adapter used to display List of pod subscription plan in billing dialog
 */

public class BillingDialogAdapter extends BaseAdapter {
    /**
     * Held by reference and must be non-null, since getCount and getView read it directly.
     */
    private List<SkuDetails> skuDetailsList;
    private Context context;

    public BillingDialogAdapter(List<SkuDetails> skuDetailsList, Context context) {
        this.skuDetailsList = skuDetailsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return skuDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return skuDetailsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids change whenever the list order changes.
        return i;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the parent AdapterView attaches the row itself; a
        // new row is built on each call.
        View v = inflater.inflate(R.layout.list_item_skudetail, viewGroup, false);

        TextView nameTV = v.findViewById(R.id.dialog_billing_name_tv);
        TextView priceTV = v.findViewById(R.id.dialog_billing_price_tv);

        nameTV.setText(skuDetailsList.get(i).getTitle());
        // getPrice returns the store's already formatted price text, which is shown as is.
        priceTV.setText(skuDetailsList.get(i).getPrice());
        return v;
    }
}
