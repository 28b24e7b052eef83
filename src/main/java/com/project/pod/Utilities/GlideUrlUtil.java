/*
 * getInstance wraps a context and an image id. getGlideUrl builds the request address from the
 * server url, the GET_IMAGE_HTTP string and the id. It attaches the POD_TOKEN stored in
 * preferences as the x-auth-token header.
 */
package com.project.pod.Utilities;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.project.pod.R;
import com.project.pod.Utilities.Network.HttpController;

/**
 * The server address of an uploaded image by its id, sent with the signed-in user's x-auth-token.
 */
public class GlideUrlUtil {
    private Context context;
    private String imageId;

    private GlideUrlUtil(Context context, String imageId) {
        this.context = context;
        this.imageId = imageId;
    }

    public static GlideUrlUtil getInstance(Context context, String imageId) {
        return new GlideUrlUtil(context, imageId);
    }

    /**
     * The token is read when this method runs, so a GlideUrl built before sign-in keeps the old
     * value.
     */
    public GlideUrl getGlideUrl() {
        return new GlideUrl(HttpController.getServerUrl() + context.getString(R.string.GET_IMAGE_HTTP) + imageId,
                new LazyHeaders.Builder()
                        .addHeader("x-auth-token", PODSharedPreferences.getInstance(context).getStringData("POD_TOKEN"))
                        .build());
    }
}
