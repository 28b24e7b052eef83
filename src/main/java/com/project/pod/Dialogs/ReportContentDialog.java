/*
 * Asks the user to confirm reporting content and runs the supplied HTTP controller when they
 * agree. show() inflates the layout, builds a separate AlertDialog from it, wires the report,
 * cancel and close controls, and only then displays it. dismiss() closes that inner window, so it
 * needs show() to have run first.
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
import com.project.pod.Utilities.Network.HttpController;

public class ReportContentDialog extends AlertDialog {

    private Context context;
    private HttpController controller;
    private AlertDialog alertDialog;

    public ReportContentDialog(Context context, HttpController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void show() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report_content, null);
        Button reportBtn = view.findViewById(R.id.dialog_report_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_report_cancel_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_report_close_iv);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        alertDialog = builder.create();
        // A transparent background lets the layout's own drawn shape show rather than the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started and the window closed at once without waiting for the
                // result, unlike the erase dialog, which stays open behind a spinner.
                controller.execute();
                alertDialog.dismiss();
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

        alertDialog.show();
    }

    @Override
    public void dismiss() {
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }
}
