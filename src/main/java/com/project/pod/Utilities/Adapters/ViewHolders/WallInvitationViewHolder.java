/*
 * Shows a friend-invitation row with the inviter's avatar and a fixed sentence naming them.
 * bindView stores the invite and listener in fields and registers the holder itself as the row's
 * click handler. onClick then reports the invite id and a combined profile-and-text payload to the
 * listener. bindView must run before any click, since onClick reads those fields.
 */
package com.project.pod.Utilities.Adapters.ViewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.DataModels.WallInviteDTO;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class WallInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView messageTV;
    private CircleImageView profileCiv;
    private LinearLayout rootll;
    /**
     * Kept from the last bind so onClick reports the invite currently shown in this row.
     */
    private WallInviteDTO wallInviteDTO;
    private OnMessageActionListener listener;

    public WallInvitationViewHolder(View itemView) {
        super(itemView);

        messageTV = itemView.findViewById(R.id.msg_contact_invitation_body_tv);
        profileCiv = itemView.findViewById(R.id.msg_contact_invitation_civ);
        rootll = itemView.findViewById(R.id.msg_contact_invitation_ll);
    }

    public void bindView(final Context context, final WallInviteDTO wallInviteDTO,
                         OnMessageActionListener listener) {

        this.wallInviteDTO = wallInviteDTO;
        this.listener = listener;
        setUserProfileImage(context, profileCiv, wallInviteDTO
                .getUserCreationProfile());

        // The name is concatenated as-is, so a null name prints as "null".
        String message = wallInviteDTO.getUserCreationName()+" has sent you a " +
                "invitation to add you as friend.";
        messageTV.setText(message);
        // Setting the listener again on each bind replaces the earlier one, so it is not
        // registered twice.
        itemView.setOnClickListener(this);
    }

    private void setUserProfileImage(Context context, CircleImageView profileCircleImageView
            , String profile){
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, profile).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .thumbnail(0.1f)
                .into(profileCircleImageView);
    }

    @Override
    public void onClick(View v) {
        // The payload is the profile reference, then ";", then the same sentence. For example,
        // profile "p1" and name "Ann" give "p1;Ann has sent you a invitation to add you as
        // friend."
        String payload = wallInviteDTO.getUserCreationProfile()+
                ";"+wallInviteDTO.getUserCreationName()+" has sent you a " +
                "invitation to add you as friend.";
        // Passes the root layout rather than the clicked view, with the fixed code 2 and the
        // invite id.
        listener.onClickListener(rootll, 2,
                wallInviteDTO.get_id(), payload);
    }
}
