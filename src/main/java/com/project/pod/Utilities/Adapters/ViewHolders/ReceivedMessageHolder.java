/*
 * Binds one received chat message into a recycled list row. The first attachment's type decides
 * whether the image, video or audio panel shows. The text is shown, with a link preview when the
 * whole text is an http(s) URL. The row also gets the poster's avatar, a pod title chosen for the
 * given user, the poster's name with the time, and a status tick. Click handlers forward report,
 * image, audio and video actions to OnMessageActionListener with ConversationActivity action
 * codes, while a preview tap opens the link directly. Views are looked up once in the constructor.
 * bindView sets the visibility of the attachment, text and preview panels on each call, so a
 * reused row does not keep the previous message's layout.
 */
package com.project.pod.Utilities.Adapters.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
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
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;
import com.project.pod.Utilities.PodPreviewLink;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReceivedMessageHolder extends RecyclerView.ViewHolder {
    private TextView                                        messageTV;
    private TextView                                        nameTV;
    private TextView                                        podNameTV;
    private CircleImageView                                 profileCiv;
    private ImageView                                       imageView;
    private LinearLayout                                    messageLL;
    private ImageView                                       tickImageView;
    private ImageView                                       reportImageView;
    private CardView                                        audioCardView;
    private RelativeLayout                                  previewRL;
    private CardView                                        videoCV;
    private ImageView                                       videoThumbnailIV;
    /**
     * Tagged with the message id on audio binds and handed to the audio callback in place of the
     * clicked card.
     */
    private ImageView                                       audioPlayingIV;
    /**
     * Spinner for a video tap that has to fetch the file; reset to gone on each video bind.
     */
    private ProgressBar                                     videoPB;
    private ImageView                                       videoIV;

    /**
     * Lookups run once per holder, so bindView only changes content; an id missing from the
     * inflated layout leaves a null field that later calls would dereference.
     */
    public ReceivedMessageHolder(View itemView) {
        super(itemView);
        messageLL = itemView.findViewById(R.id.msg_received_ll);
        messageTV = itemView.findViewById(R.id.msg_received_body_tv);
        profileCiv = itemView.findViewById(R.id.msg_received_civ);
        nameTV = itemView.findViewById(R.id.msg_received_name_tv);
        imageView = itemView.findViewById(R.id.msg_image_body_iv);
        podNameTV = itemView.findViewById(R.id.msg_received_group_tv);
        tickImageView = itemView.findViewById(R.id.msg_received_tick_iv);
        reportImageView = itemView.findViewById(R.id.msg_received_flag_iv);
        audioCardView = itemView.findViewById(R.id.msg_audio_cv);
        previewRL = itemView.findViewById(R.id.preview_link_rl);
        videoCV = itemView.findViewById(R.id.msg_video_cv);
        videoThumbnailIV = itemView.findViewById(R.id.msg_video_body_iv);
        audioPlayingIV = itemView.findViewById(R.id.msg_audio_iv);
        videoPB = itemView.findViewById(R.id.play_video_pb);
        videoIV = itemView.findViewById(R.id.msg_video_icon_iv);
    }

    /**
     * Fills every part of the row from the DTO, then replaces each click listener so the callbacks
     * read this message and not one bound earlier. userId is used only to pick the pod title.
     */
    public void bindView(final Context context, final ChatMessageWithRelationDTO chatMessageWithRelationDTO,
                         final String userId, final OnMessageActionListener itemActionListener) {
        // Only the first attachment decides the panel. The size check keeps get(0) from running on
        // an empty list.
        if (chatMessageWithRelationDTO.getChatMessageData().getAttachments().size() != 0) {
            switch (chatMessageWithRelationDTO.getChatMessageData().getAttachments()
                    .get(0).getType()) {
                case "image":
                    setReceivedImage(context, imageView, chatMessageWithRelationDTO.getChatMessageData()
                            .getAttachments().get(0).getRefId());
                    imageView.setVisibility(View.VISIBLE);
                    audioCardView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
                    break;
                // The icon depends on whether FileUtil reports the video as present: play if it
                // is, download if not. The spinner is hidden here so one left from a tap on a
                // previous message does not carry over.
                case "video":
                    if (FileUtil.isVideoExists(chatMessageWithRelationDTO.getChatMessageData()
                            .getAttachments().get(0).getRefId()))
                        videoIV.setImageDrawable(context
                                .getDrawable(R.drawable.play_video_icon));
                    else
                        videoIV.setImageDrawable(context
                                .getDrawable(R.drawable.download_icon2));
                    audioCardView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.VISIBLE);
                    videoPB.setVisibility(View.GONE);
                    new GlideUtil(context).setThumbnail(videoThumbnailIV, chatMessageWithRelationDTO
                            .getChatMessageData().getAttachments().get(0).getRefId());
                    break;
                case "audio":
                    // The tag ties the icon to this message, because the audio click passes this
                    // icon view rather than the card.
                    audioPlayingIV.setTag(chatMessageWithRelationDTO.getChatMessageData().get_id());
                    audioCardView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
                    break;
                // An unrecognised type hides all three panels, just as having no attachment does.
                default:
                    audioCardView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoCV.setVisibility(View.GONE);
            }
        } else {
            videoCV.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        // The text must be non-null; empty text hides both the body and the preview.
        if (!chatMessageWithRelationDTO.getChatMessageData().getMessage().isEmpty()) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(chatMessageWithRelationDTO.getChatMessageData().getMessage());
            if(Patterns.WEB_URL.matcher(chatMessageWithRelationDTO.getChatMessageData().getMessage()).matches()) {
                if (checkUrlPrefix(chatMessageWithRelationDTO.getChatMessageData()
                        .getMessage())) {
                    previewRL.setVisibility(View.VISIBLE);
                    TextCrawler textCrawler = new TextCrawler();
                    // The preview fills in asynchronously through the TextCrawler callback, built
                    // from the application context, this row and the body text view.
                    textCrawler.makePreview(new PodPreviewLink(context
                                    .getApplicationContext(), itemView, messageTV)
                            .getCallback(), chatMessageWithRelationDTO.getChatMessageData().getMessage());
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
        // Shows the name of the first pod that has userId as a member, or blank when none does.
        String title = getPodName(userId, chatMessageWithRelationDTO.getPods());
        podNameTV.setText(title);

        // The poster's name is escaped so it is shown as text, not parsed as HTML
        nameTV.setText(Html.fromHtml("<b>"+TextUtils.htmlEncode(String.valueOf(
                chatMessageWithRelationDTO.getChatMessageData().getPostedByName()))+"</b>"+
                " "+messageTime));
        setTickImageView(chatMessageWithRelationDTO.getChatMessageData().getStatus());

        // Reports are sent with the message id and an empty extra argument.
        reportImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemActionListener.onClickListener(view,
                        ConversationActivity.REPORT_CONTENT,
                        chatMessageWithRelationDTO.getChatMessageData().get_id(), "");
            }
        });

        // The lookup with get(0) runs only on a click. A gone view gets no clicks, and this panel
        // is visible only when the first attachment is an image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemActionListener.onClickListener(view, ConversationActivity.IMAGE_DETAIL,
                        chatMessageWithRelationDTO.getChatMessageData().getAttachments().get(0)
                                .getRefId(), "");
            }
        });

        // Passes the icon, not the clicked card, so the callback receives the view tagged with the
        // message id.
        audioCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemActionListener.onClickListener(audioPlayingIV, ConversationActivity.AUDIO_PLAYBACK,
                        chatMessageWithRelationDTO.getChatMessageData().getAttachments().get(0)
                                .getRefId(), "");
            }
        });

        // The panel is visible only when the text is an http(s) URL, so the raw message text
        // parses into a web URI for ACTION_VIEW.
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
                // A missing local file means the tap has to fetch the video, so the spinner is
                // shown; otherwise it stays hidden. VIDEO_PLAYBACK is then forwarded with the
                // attachment ref id either way.
                if (!FileUtil.isVideoExists(chatMessageWithRelationDTO.getChatMessageData()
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
     * Resolves the profile reference through GlideUrlUtil and loads it at low priority. A
     * tenth-size thumbnail is shown first, and the avatar drawable is shown if the load fails.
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
     * Same loading setup as the avatar, but a failed load shows the colorPrimaryDark colour
     * instead of a drawable.
     */
    private void setReceivedImage(Context context, ImageView receivedImage
            , String imageUrl) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, imageUrl).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .thumbnail(0.1f)
                .into(receivedImage);
    }

    /**
     * A linear scan where the first match wins. An empty list or no match returns "".
     */
    private String getPodName(String userId, List<MessagePodDTO> messagePodDTOList) {
        String podName = "";
        for (int i = 0; i < messagePodDTOList.size(); i++) {
            if (messagePodDTOList.get(i).getMembers().contains(userId)) {
                podName = messagePodDTOList.get(i).getName();
                break;
            }
        }
        return podName;
    }

    /**
     * "S", "D" and "R" map to the single, double and read ticks. Any other status leaves the
     * drawable from the last bind in place.
     */
    private void setTickImageView(String status) {
        switch (status) {
            case "S":
                tickImageView.setImageDrawable(itemView.getContext()
                        .getDrawable(R.drawable.ic_done_black_18dp));
                break;
            case "D":
                tickImageView.setImageDrawable(itemView.getContext()
                        .getDrawable(R.drawable.double_tick));
                break;
            case "R":
                tickImageView.setImageDrawable(itemView.getContext()
                        .getDrawable(R.drawable.read_tick));
                break;
        }
    }

    private boolean checkUrlPrefix(String message) {
        return message.startsWith("https://")
                || message.startsWith("http://");
    }
}
