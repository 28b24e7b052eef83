/*
 * Asks the user to confirm a data download and runs the given HttpController when they accept.
 * show() builds an inner AlertDialog from a custom layout. Accepting keeps that dialog open and
 * puts a non-cancellable ProgressDialog above it. dismiss() closes the progress dialog and, if it
 * is still open, the confirm view.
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

import com.project.pod.R;
import com.project.pod.Utilities.Network.HttpController;

public class DownloadDataDialog extends AlertDialog {

    private Context context;
    private HttpController controller;
    private AlertDialog alertDialog;
    /**
     * Not cancellable, so only dismiss() removes it.
     */
    private ProgressDialog progressDialog;

    public DownloadDataDialog(Context context, HttpController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_data, null);
        Button downloadBtn = view.findViewById(R.id.dialog_download_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_download_cancel_btn);
        ImageView closeBtn = view.findViewById(R.id.dialog_download_close_iv);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        // A transparent window background lets the custom layout draw its own shape instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the delete dialog, the confirm view stays open under the progress dialog
                // while the request runs; execute() uses the serial AsyncTask executor, and a
                // controller can run only once.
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
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The dialog is shown only after all three listeners are attached.
        alertDialog.show();
    }

    @Override
    public void dismiss() {
        // Always closes the progress dialog; the confirm view is closed only if it is still
        // showing, and show() must have run first because it creates alertDialog.
        progressDialog.dismiss();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
