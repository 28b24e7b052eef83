/*
 * Asks the user to confirm erasing the account in a custom layout and, once they confirm, runs the
 * supplied HTTP controller behind a blocking progress spinner. The window the user sees is a
 * second AlertDialog built inside show(), not this object's own window. That window stays open
 * after the erase click until dismiss() is called on this object, which hides the spinner and then
 * the window, so show() must run before dismiss().
 */
package com.project.pod.Dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.project.pod.DataModels.ActivityCountDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Network.HttpController;

public class EraseAccountDialog extends AlertDialog {

    private Context context;
    private HttpController controller;
    private AlertDialog alertDialog;
    private ActivityCountDTO countDTO;
    private ProgressDialog progressDialog;

    public EraseAccountDialog(Context context, ActivityCountDTO countDTO, HttpController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.countDTO = countDTO;
        // Made non-cancelable so back presses and outside taps cannot hide the spinner while the
        // request is running.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public void show() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_erase_account, null);
        Button eraseBtn = view.findViewById(R.id.dialog_erase_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_erase_cancel_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_erase_close_iv);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        alertDialog.show();

        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                controller.execute();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
        // The check avoids dismissing a window that the cancel button or close icon has already
        // closed.
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }
}
