/*
 * Shows one image full screen. A local path in "IMG_PATH" is loaded through GlideUtil's preview
 * method; otherwise the "IMG_ID" value is turned into a GlideUrl by GlideUrlUtil and loaded with
 * Glide.
 */
package com.project.pod.Conversation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GlideUtil;

public class ImageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        ImageButton backBtn = findViewById(R.id.image_detail_back_ib);
        ImageView imageView = findViewById(R.id.image_detail_iv);

        if(getIntent().hasExtra("IMG_PATH")){
            new GlideUtil(this).setPreviewThumbnail(imageView, getIntent().getStringExtra("IMG_PATH"));
        }else{
            setReceivedImage(this, imageView, getIntent().getStringExtra("IMG_ID"));
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the transition lets any shared-element return animation play
                // before the screen closes.
                finishAfterTransition();
            }
        });

    }

    private void setReceivedImage(Context context, ImageView imageView, String url){

        // The image is shown untransformed and without a fade, falls back to the dark primary
        // colour on error, and loads at low priority. thumbnail(0.1f) first draws a tenth-size
        // version while the full image loads.
        RequestOptions requestOptions = new RequestOptions()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, url).getGlideUrl();

        Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .thumbnail(0.1f)
                .into(imageView);

    }

}
