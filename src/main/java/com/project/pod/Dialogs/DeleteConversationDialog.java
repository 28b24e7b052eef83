/*
 * Asks the user to confirm deleting a conversation and runs the given HttpController only when
 * they confirm. show() builds and displays a separate inner AlertDialog from a custom layout.
 * Confirming closes it and puts up a non-cancellable ProgressDialog, and the caller closes that
 * with dismiss().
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

public class DeleteConversationDialog extends AlertDialog {

    private Context context;
    private HttpController controller;
    /**
     * Created in show() and read by dismiss(), so show() has to run first.
     */
    private AlertDialog alertDialog;
    /**
     * Not cancellable, so it stays up while the request runs until dismiss() is called.
     */
    private ProgressDialog progressDialog;

    public DeleteConversationDialog(Context context, HttpController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_conversation, null);
        Button deleteBtn = view.findViewById(R.id.dialog_delete_conversation_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_delete_conversation_cancel_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_delete_conversation_close_iv);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        // A transparent window background lets the custom layout draw its own shape instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        alertDialog.show();

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm view closes before the progress dialog appears; execute() uses
                // AsyncTask's serial executor, and a controller can run only once.
                alertDialog.dismiss();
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
        // Always closes the progress dialog, and closes the confirm view only if it is still
        // showing.
        progressDialog.dismiss();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
