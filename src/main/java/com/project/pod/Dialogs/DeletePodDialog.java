/*
 * Shows a standard OK/Cancel alert asking whether to delete a pod. On OK it reports
 * ContactActivity.DELETE_POD with the pod id to the OnDeleteActionListener, and the listener
 * carries out the deletion.
 */
package com.project.pod.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.R;
import com.project.pod.Utilities.Interfaces.OnDeleteActionListener;

public class DeletePodDialog extends AlertDialog {

    private OnDeleteActionListener listener;
    private Context context;
    /**
     * Pod id passed back unchanged to the listener on OK.
     */
    private String id;

    public DeletePodDialog(Context context, String _id, OnDeleteActionListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.id = _id;
    }

    @Override
    public void show() {
        // A fresh builder is made on each show() call; the title, message and button labels come
        // from string resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_pod_title))
                .setMessage(context.getString(R.string.delete_pod_text))
                .setPositiveButton(context.getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK only reports the choice to the listener; the platform closes the
                        // alert after a button handler runs.
                        listener.onRemove(ContactActivity.DELETE_POD, id);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }
}
