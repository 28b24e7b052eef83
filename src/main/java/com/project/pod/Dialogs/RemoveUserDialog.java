/*
 * Shows a plain confirmation with a title, a message, and OK and cancel buttons before a user is
 * removed, and reports the OK choice to the caller's delete listener along with the user's id. The
 * window is built by the Builder in show(), so this object's own dialog is not the one displayed.
 */
package com.project.pod.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.R;
import com.project.pod.Utilities.Interfaces.OnDeleteActionListener;

public class RemoveUserDialog extends AlertDialog {

    private OnDeleteActionListener listener;
    private Context context;
    private String id;

    public RemoveUserDialog(Context context, String id, OnDeleteActionListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.id = id;
    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_user_title))
                .setMessage(context.getString(R.string.delete_user_message))
                .setPositiveButton(context.getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The action constant tells the shared listener which delete action this
                        // is; the listener, not this dialog, carries out the removal.
                        listener.onRemove(ContactActivity.DELETE_USER, id);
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
