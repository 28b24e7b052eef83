/*
 * Binds one wall message into a RecyclerView row for the sent layout, with a simpler flow than the
 * received holder. bindView shows any attachment as an image, shows or hides the body text, loads
 * the poster's avatar and writes the bold name followed by a relative time. Tapping the row opens
 * ConversationActivity for the bound message's _id, so bindView must have run before a click.
 */
package com.project.pod.Utilities.Adapters.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.DataModels.AttachmentDTO;
import com.project.pod.DataModels.WallMessageDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.GlideUrlUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class WallSentMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView messageTV, nameTV;
    private CircleImageView profileCiv;
    private ImageView imageView;
    /**
     * Set in bindView and read by onClick.
     */
    private WallMessageDTO wallMessageDTO;

    /**
     * Finds the child views once; bindView resets their visibility on each bind.
     */
    public WallSentMessageHolder(View itemView) {
        super(itemView);
        messageTV = itemView.findViewById(R.id.msg_sent_body_tv);
        profileCiv = itemView.findViewById(R.id.msg_sent_civ);
        nameTV = itemView.findViewById(R.id.msg_sent_name_tv);
        imageView = itemView.findViewById(R.id.msg_image_body_iv);
    }

    public void bindView(Context context, WallMessageDTO wallMessageDTO) {
        this.wallMessageDTO = wallMessageDTO;
        // The attachment type is not checked: whenever the list is non-empty, the first
        // attachment's refId is loaded as an image.
        if (wallMessageDTO.getAttachments().size() != 0) {
            setReceivedImage(context, imageView, wallMessageDTO.getAttachments().get(0).getRefId());
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // An empty body hides the text view so no blank text area remains.
        if (!wallMessageDTO.getMessage().isEmpty()) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(wallMessageDTO.getMessage());
        } else {
            messageTV.setVisibility(View.GONE);
        }
        setUserProfileImage(context, profileCiv, wallMessageDTO.getPostedByProfile());
        // Empty string when the creation date cannot be parsed, leaving only the bold name.
        String dateTime = ISOConverter.getMessageTime(wallMessageDTO.getDateCreation());
        // Bold poster name followed by the relative time, e.g. "<b>name</b> 5 mins ago"; the name is
        // escaped so it is shown as text, not parsed as HTML.
        nameTV.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(wallMessageDTO.getPostedByName())) + "</b> " + dateTime));
        // onClick reads the field set above, so a recycled row opens the conversation of the
        // message currently bound to it.
        itemView.setOnClickListener(this);
    }

    /**
     * Avatar request: centre-cropped, at low priority, with a 10%-size thumbnail shown first and
     * colorPrimaryDark on error.
     */
    private void setUserProfileImage(Context context, CircleImageView imageView, String profileImageID) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, profileImageID).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        // Starts ConversationActivity from the clicked view's context, passing the message's _id
        // under the "CHAT_ID" extra.
        Intent intent = new Intent(v.getContext(), ConversationActivity.class);
        intent.putExtra("CHAT_ID", wallMessageDTO.get_id());
        v.getContext().startActivity(intent);
    }

    /**
     * Same options as the avatar request, applied to the attachment image.
     */
    private void setReceivedImage(Context context, ImageView imageView, String refID) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, refID).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(imageView);

    }

}
