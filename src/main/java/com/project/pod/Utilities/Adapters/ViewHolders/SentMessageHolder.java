/*
 * Binds one chat message sent by the current user into a recycled list row. The attachment panel
 * (image, video or audio) is chosen from the first attachment's type. The text is shown, with a
 * link preview when the whole text is an http(s) URL. The row also gets the user's avatar, a fixed
 * "you" label, the time, and a progress bar for pending messages. Image, audio and video taps are
 * forwarded to OnMessageActionListener with ConversationActivity action codes, while a preview tap
 * opens the link. Views are found once in the constructor and refilled on each bindView call.
 */
package com.project.pod.Utilities.Adapters.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.leocardz.link.preview.library.TextCrawler;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;
import com.project.pod.Utilities.PodPreviewLink;

import de.hdodenhof.circleimageview.CircleImageView;

public class SentMessageHolder extends RecyclerView.ViewHolder {
    private TextView messageTV;
    private TextView nameTV;
    private TextView timeRTTV;
    private ProgressBar progressBar;
    private CircleImageView profileCiv;
    private ImageView imageView;
    private LinearLayout messageLL;
    private CardView audioCV;
    private RelativeLayout previewRL;
    private CardView videoCV;
    private ImageView videoThumbnailIV;
    private ProgressBar videoPB;
    private ImageView videoIV;
    /**
     * Tagged with the message id on audio binds and passed to the audio callback as its view.
     */
    private ImageView audioPlayingIV;

    /**
     * Runs once per holder, so later binds only swap content. Each id must exist in the
     * sent-message layout, or the field stays null.
     */
    public SentMessageHolder(View itemView) {
        super(itemView);
        messageLL = itemView.findViewById(R.id.msg_sent_ll);
        messageTV = itemView.findViewById(R.id.msg_sent_body_tv);
        profileCiv = itemView.findViewById(R.id.msg_sent_civ);
        nameTV = itemView.findViewById(R.id.msg_sent_name_tv);
        timeRTTV = itemView.findViewById(R.id.msg_sent_time_tv);
        imageView = itemView.findViewById(R.id.msg_image_body_iv);
        audioCV = itemView.findViewById(R.id.msg_audio_cv);
        progressBar = itemView.findViewById(R.id.msg_sent_pb);
        previewRL = itemView.findViewById(R.id.preview_link_rl);
        videoCV = itemView.findViewById(R.id.msg_video_cv);
        videoThumbnailIV = itemView.findViewById(R.id.msg_video_body_iv);
        videoPB = itemView.findViewById(R.id.play_video_pb);
        videoIV = itemView.findViewById(R.id.msg_video_icon_iv);
        audioPlayingIV = itemView.findViewById(R.id.msg_audio_iv);
    }

    /**
     * Resets the panel visibility from this message and replaces each listener so the callbacks
     * capture this DTO. Unlike the received row, it has no pod title, tick or report action.
     */
    public void bindView(final Context context, final ChatMessageWithRelationDTO chatMessageWithRelationDTO,
                         final OnMessageActionListener itemActionListener) {
        // Only the first attachment is considered. The size guard avoids get(0) on an empty list.
        if (chatMessageWithRelationDTO.getChatMessageData().getAttachments().size() != 0) {
            switch (chatMessageWithRelationDTO.getChatMessageData().getAttachments()
                    .get(0).getType()) {
                case "image":
                    setSentImage(context, imageView, chatMessageWithRelationDTO.getChatMessageData()
                            .getAttachments().get(0).getRefId());
                    imageView.setVisibility(View.VISIBLE);
                    audioCV.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
                    break;
                // A video already stored locally shows the play icon, otherwise the download icon.
                // The spinner is cleared so a reused row starts without it.
                case "video":
                    if (FileUtil.isVideoExists(chatMessageWithRelationDTO.getChatMessageData()
                            .getAttachments().get(0).getRefId()))
                        videoIV.setImageDrawable(context
                                .getDrawable(R.drawable.play_video_icon));
                    else
                        videoIV.setImageDrawable(context
                            .getDrawable(R.drawable.download_icon2));
                    audioCV.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.VISIBLE);
                    videoPB.setVisibility(View.GONE);
                    new GlideUtil(context).setThumbnail(videoThumbnailIV, chatMessageWithRelationDTO
                            .getChatMessageData().getAttachments().get(0).getRefId());
                    break;
                // The message-id tag travels with the icon view that the audio click hands to the
                // listener.
                case "audio":
                    audioPlayingIV.setTag(chatMessageWithRelationDTO.getChatMessageData().get_id());
                    audioCV.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
                    break;
                // Unknown types hide every attachment panel, the same as no attachment.
                default:
                    audioCV.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
            }
        } else {
            videoCV.setVisibility(View.GONE);
            audioCV.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        // The text must be non-null. Empty text hides both the body and the preview.
        if (!chatMessageWithRelationDTO.getChatMessageData().getMessage().isEmpty()) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(chatMessageWithRelationDTO.getChatMessageData().getMessage());
            if(Patterns.WEB_URL.matcher(chatMessageWithRelationDTO.getChatMessageData()
                    .getMessage()).matches()) {
                if(checkUrlPrefix(chatMessageWithRelationDTO.getChatMessageData().getMessage())) {
                    previewRL.setVisibility(View.VISIBLE);
                    TextCrawler textCrawler = new TextCrawler();
                    // The preview is filled asynchronously by TextCrawler through PodPreviewLink's
                    // callback, which gets this row and the body view.
                    textCrawler.makePreview(new PodPreviewLink(context
                                    .getApplicationContext(), itemView, messageTV)
                            .getCallback(), chatMessageWithRelationDTO.getChatMessageData()
                            .getMessage());
                } else previewRL.setVisibility(View.GONE);
            } else previewRL.setVisibility(View.GONE);
        } else {
            messageTV.setVisibility(View.GONE);
            previewRL.setVisibility(View.GONE);
        }

        setUserProfileImage(context, profileCiv, chatMessageWithRelationDTO.getChatMessageData()
                .getPostedByProfile());

        String messageTime = ISOConverter.getMessageTime(chatMessageWithRelationDTO.getChatMessageData()
                .getDateCreation());
        // Unlike the received row, the time has its own view and the name label is a fixed string
        // resource.
        timeRTTV.setText(messageTime);
        nameTV.setText(context.getString(R.string.you_text));
        // Status "P" shows the progress bar and any other value hides it. getStatus must not be
        // null here.
        if(chatMessageWithRelationDTO.getChatMessageData().getStatus().equals("P"))
            progressBar.setVisibility(View.VISIBLE);
        else {
            progressBar.setVisibility(View.GONE);
        }

        // get(0) runs only on a tap, and the image panel is visible only when the first attachment
        // is an image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemActionListener.onClickListener(view, ConversationActivity.IMAGE_DETAIL,
                        chatMessageWithRelationDTO.getChatMessageData().getAttachments().get(0)
                                .getRefId(), "");
            }
        });

        // Forwards the tagged icon view, not the card, along with the attachment ref id.
        audioCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemActionListener.onClickListener(audioPlayingIV, ConversationActivity.AUDIO_PLAYBACK,
                        chatMessageWithRelationDTO.getChatMessageData().getAttachments().get(0)
                                .getRefId(), "");
            }
        });

        // The panel shows only for http(s) URLs, so the message text parses to a web URI for
        // ACTION_VIEW.
        previewRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        chatMessageWithRelationDTO.getChatMessageData().getMessage()
                ));
                context.startActivity(browserIntent);
            }
        });

        videoCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no local copy the tap will fetch the file, so the spinner appears. With a
                // local copy it stays hidden. VIDEO_PLAYBACK is forwarded in both cases.
                if(!FileUtil.isVideoExists(chatMessageWithRelationDTO.getChatMessageData()
                        .getAttachments().get(0).getRefId()))
                    videoPB.setVisibility(View.VISIBLE);
                else videoPB.setVisibility(View.GONE);
                itemActionListener.onClickListener(view, ConversationActivity.VIDEO_PLAYBACK,
                        chatMessageWithRelationDTO.getChatMessageData().getAttachments().get(0)
                                .getRefId(), "");
            }
        });
    }

    /**
     * The reference goes through GlideUrlUtil. A tenth-size thumbnail loads first, and the avatar
     * drawable is shown on failure.
     */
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

    /**
     * Loads like the avatar, but a failed load shows the colorPrimaryDark colour.
     */
    private void setSentImage(Context context, ImageView sentImage, String image) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, image).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .thumbnail(0.1f)
                .into(sentImage);
    }

    /**
     * Case-sensitive prefix test, so only lowercase schemes produce a preview.
     */
    private boolean checkUrlPrefix(String message) {
        return message.startsWith("https://")
                || message.startsWith("http://");
    }
}
