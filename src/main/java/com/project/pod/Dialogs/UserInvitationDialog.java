/*
 * Shows a received invitation: the sender's picture and a message, both taken from one
 * semicolon-separated string, with a button that runs the supplied HTTP controller. show() splits
 * the string, loads the picture through Glide, sets the text, and then builds and displays a
 * separate transparent AlertDialog from the layout. Clicking the invitation button does not close
 * the window. It closes through the close icon or through dismiss() on this object, which needs
 * show() to have run first.
 */
package com.project.pod.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Network.HttpController;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInvitationDialog extends AlertDialog {

    private Context context;
    private String content;
    private HttpController controller;
    private AlertDialog alertDialog;

    public UserInvitationDialog(Context context, String content, HttpController controller) {
        super(context);
        this.context = context;
        // content must contain a ';' with non-empty text after it, or reading contentParts[1] in show()
        // throws. For example, "pic;Hello" gives ["pic", "Hello"], while "pic;" splits to just
        // ["pic"].
        this.content = content;
        this.controller = controller;
    }

    @Override
    public void show() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_user_invitation, null);
        Button invitationBtn = view.findViewById(R.id.dialog_user_invitation_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_user_invitation_close_iv);
        CircleImageView senderIv = view.findViewById(R.id.dialog_user_invitation_civ);
        TextView contentTv = view.findViewById(R.id.dialog_user_invitation_tv);

        // first part is the image url, second part is the text
        String[] contentParts = getContent();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        // Only the first two parts are used, so "pic;Hi;there" splits into three parts and the
        // text shown is just "Hi".
        setReceivedImage(context, senderIv, contentParts[0]);
        contentTv.setText(contentParts[1]);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        alertDialog.show();

        invitationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.execute();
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
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

    private String[] getContent() {
        // split takes a regular expression, but ';' has no special meaning in one, so the string
        // is split at each literal semicolon.
        return content.split(";");
    }

    private void setReceivedImage(Context context, ImageView receivedIV, String url) {
        // If the load fails, the default avatar drawable is shown instead; the low priority and
        // automatic disk caching control how Glide schedules and stores this small picture.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, url).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .thumbnail(0.10f)
                .into(receivedIV);
    }

}
