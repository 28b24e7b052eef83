package com.project.pod.Utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * Loads images into views: server images by id (through GlideUrlUtil) and local files by path.
 */
public class GlideUtil {
    private Context context;

    public GlideUtil(Context context) {
        this.context = context;
    }

    /**
     * A local image, or the first frame of a local video.
     */
    public void setPreviewThumbnail(ImageView imageView, String filePath) {
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .error(R.color.colorPrimaryDark);
        Glide.with(context)
                .load(new File(filePath))
                .apply(options)
                .into(imageView);
    }

    /**
     * A frame of the downloaded video refId; until it is downloaded the placeholder colour shows.
     */
    public void setThumbnail(ImageView imageView, String refId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .priority(Priority.LOW);
        Glide.with(context)
                .load(new File(FileUtil.getVideoPath(refId)))
                .apply(options)
                .into(imageView);
    }

    /**
     * A server image in a round avatar; the avatar drawable shows when there is none.
     */
    public void setImageToCIV(String imageId, CircleImageView circleImageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);
        Glide.with(context)
                .load(GlideUrlUtil.getInstance(context, imageId).getGlideUrl())
                .apply(options)
                .thumbnail(0.1f)
                .into(circleImageView);
    }

    /**
     * A server image, kept in the memory and disk caches.
     */
    public void setupImageWithCache(String imageId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.LOW);
        Glide.with(context)
                .load(GlideUrlUtil.getInstance(context, imageId).getGlideUrl())
                .apply(options)
                .thumbnail(0.1f)
                .into(imageView);
    }
}
