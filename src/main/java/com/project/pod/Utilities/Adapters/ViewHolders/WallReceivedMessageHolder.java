/*
 * Binds one received wall message into a RecyclerView row. The constructor looks up the child
 * views once, and bindView fills them from a WallMessageDTO each time the row is reused. The first
 * attachment's type decides whether the image, the audio card or the video card is visible. Glide
 * loads the poster's avatar and any image from GlideUrls built by GlideUrlUtil. bindView stores
 * the message and listener in fields that onClick reads later, so it must run before the row can
 * be clicked. Row taps and flag taps both go to the same OnMessageActionListener, told apart by an
 * action code.
 */
package com.project.pod.Utilities.Adapters.ViewHolders;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.DataModels.AttachmentDTO;
import com.project.pod.DataModels.WallMessageDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class WallReceivedMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView messageTV, nameTV;
    private CircleImageView profileCiv;
    private LinearLayout rootll;
    private ImageView imageView;
    private CardView audioCV;
    private CardView videoCV;
    private ImageView videoThumbnailIV;
    private Animation slideDown;
    private ImageView tickImageView;
    private TextView conversationNameTV;
    /**
     * Set by bindView and read by onClick; null until the first bind.
     */
    private OnMessageActionListener listener;
    private WallMessageDTO wallMessageDTO;
    private ImageView flagIV;

    /**
     * Runs once per inflated row, and the found views are reused by every later bindView call, so
     * bindView has to set each view's visibility itself rather than rely on layout defaults.
     */
    public WallReceivedMessageHolder(View itemView) {
        super(itemView);
        messageTV = itemView.findViewById(R.id.wall_msg_received_body_tv);
        profileCiv = itemView.findViewById(R.id.wall_msg_received_civ);
        nameTV = itemView.findViewById(R.id.wall_msg_received_name_tv);
        imageView = itemView.findViewById(R.id.msg_image_body_iv);
        rootll = itemView.findViewById(R.id.wall_msg_received_ll);
        tickImageView = itemView.findViewById(R.id.wall_msg_received_tick_iv);
        audioCV = itemView.findViewById(R.id.msg_audio_cv);
        videoCV = itemView.findViewById(R.id.msg_video_cv);
        videoThumbnailIV = itemView.findViewById(R.id.msg_video_body_iv);
        flagIV = itemView.findViewById(R.id.wall_msg_received_flag_iv);
        conversationNameTV = itemView.findViewById(R.id.wall_msg_received_group_tv);
        initAnimation(itemView);
    }

    public void bindView(Context context, WallMessageDTO wallMessageDTO, String currentUserId, OnMessageActionListener listener) {
        this.wallMessageDTO = wallMessageDTO;
        this.listener = listener;
        // Only the first attachment is examined, and every branch below sets all three media
        // views, so a recycled row never keeps the card shown for its previous message.
        if (wallMessageDTO.getAttachments().size() != 0) {
            if (wallMessageDTO.getAttachments().get(0).getType().equals("image")) {
                setReceivedImage(context, imageView, wallMessageDTO.getAttachments().get(0).getRefId());
                imageView.setVisibility(View.VISIBLE);
                audioCV.setVisibility(View.GONE);
                videoCV.setVisibility(View.GONE);
            } else if (wallMessageDTO.getAttachments().get(0).getType().equals("audio")) {
                audioCV.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                videoCV.setVisibility(View.GONE);
            } else if (wallMessageDTO.getAttachments().get(0).getType().equals("video")) {
                audioCV.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                videoCV.setVisibility(View.VISIBLE);
                // Loading the thumbnail is handed to GlideUtil with the attachment's refId.
                GlideUtil glideUtil = new GlideUtil(context);
                glideUtil.setThumbnail(videoThumbnailIV, wallMessageDTO.getAttachments().get(0).getRefId());
            } else {
                audioCV.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                videoCV.setVisibility(View.GONE);
            }
        } else {
            audioCV.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            videoCV.setVisibility(View.GONE);
        }
        // An empty body hides the text view entirely (GONE takes no space), so media-only messages
        // leave no blank text area.
        if (!wallMessageDTO.getMessage().isEmpty()) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(wallMessageDTO.getMessage());
        } else {
            messageTV.setVisibility(View.GONE);
        }
        // An empty name falls back to getSysName(); a non-empty name is always preferred.
        if (wallMessageDTO.getName().isEmpty()) {
            conversationNameTV.setText(wallMessageDTO.getSysName());
        } else {
            conversationNameTV.setText(wallMessageDTO.getName());
        }
        setUserProfileImage(context, profileCiv, wallMessageDTO.getPostedByProfile());
        // Relative time such as "5 mins ago" or "now", or an empty string if the creation date
        // fails to parse.
        String dateTime = ISOConverter.getMessageTime(wallMessageDTO.getDateCreation());
        // Another user's post shows their name HTML-escaped in bold and shows the flag icon, while
        // the current user's own post shows a bold "You" and hides the flag. String.valueOf turns
        // a null name into the text "null" instead of throwing.
        if (!wallMessageDTO.getPostedBy().equals(currentUserId)) {
            nameTV.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(wallMessageDTO.getPostedByName())) + "</b> " + dateTime));
            flagIV.setVisibility(View.VISIBLE);
        } else {
            nameTV.setText(Html.fromHtml("<b>You</b> " + dateTime));
            flagIV.setVisibility(View.GONE);
        }
        setTickImageView(wallMessageDTO.getStatus());
        // onClick reads the fields set above, so each tap reports the message most recently bound
        // to this row.
        itemView.setOnClickListener(this);

        // The anonymous listener captures this call's listener and message parameters and reports
        // action code 9 with the message id and an empty extra.
        flagIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener(v, 9, wallMessageDTO.getMessageId(), "");
            }
        });
    }

    /**
     * Avatar request: centre-cropped, at low priority, with a 10%-size thumbnail request shown
     * first and the avatar drawable on error.
     */
    private void setUserProfileImage(Context context, CircleImageView imageView, String profileImageID) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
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
        // Resets elevation to 0, then reports action code 1 with the message's _id and the adapter
        // position as a string; the position is -1 (RecyclerView.NO_POSITION) if the row has no
        // adapter position at that moment.
        v.setTranslationZ(0);
        listener.onClickListener(v, 1, wallMessageDTO.get_id(), String.valueOf(getAdapterPosition()));
    }

    /**
     * Same request setup as the avatar, except that a failed load shows the colorPrimaryDark
     * colour instead of the avatar drawable.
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

    /**
     * Maps the status code to an icon: "S" shows ic_done_black_18dp, "D" shows double_tick and "R"
     * shows read_tick. Any other value leaves the icon as it was, and a null status throws,
     * because a String switch calls hashCode.
     */
    private void setTickImageView(String status) {
        switch (status) {
            case "S":
                tickImageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_done_black_18dp));
                break;
            case "D":
                tickImageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.double_tick));
                break;
            case "R":
                tickImageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.read_tick));
                break;
        }
    }

    /**
     * Loads wall_slide_down into slideDown once per holder and attaches a listener whose callbacks
     * do nothing.
     */
    private void initAnimation(View itemView) {
        slideDown = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.wall_slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
