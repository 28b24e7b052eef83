/*
 * Offers an upgrade to the pro plan in a custom layout and passes the upgrade click to the
 * caller's listener. show() builds and displays a separate AlertDialog. That dialog is held only
 * in a local variable, so only the upgrade, close and cancel handlers close it.
 */
package com.project.pod.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.project.pod.R;

public class UpgradePlanDialog extends AlertDialog {

    private View.OnClickListener listener;
    private Context context;

    public UpgradePlanDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_to_pro, null);
        Button upgradeBtn = view.findViewById(R.id.dialog_upgrade_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_upgrade_cancel_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_upgrade_close_iv);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        // Declared final so the anonymous click handlers below can capture it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        alertDialog.show();

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener receives the upgrade button's view and runs before the
                // window closes.
                listener.onClick(view);
                alertDialog.dismiss();
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }
}
