/*
 * Plays one video, whose file path arrives as the "VIDEO_PATH" intent extra, in an embedded JZVD
 * standard player, and loads a preview thumbnail for it through GlideUtil. On a back press the
 * player gets the first chance to handle it, before the activity's default. Every player is
 * released when the screen is destroyed.
 */
package com.project.pod.Conversation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.project.pod.R;
import com.project.pod.Utilities.GlideUtil;

public class VideoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        ImageButton backButton = findViewById(R.id.video_detail_back_ib);
        JzvdStd videoPlayer = findViewById(R.id.video_detail_jzvd);

        String path = getIntent().getStringExtra("VIDEO_PATH");

        // The player's own back button and battery indicator are hidden, so the layout's back
        // button is the only way out besides the system back key.
        videoPlayer.backButton.setVisibility(View.GONE);
        videoPlayer.batteryLevel.setVisibility(View.GONE);
        videoPlayer.setUp(new JZDataSource(path), Jzvd.SCREEN_WINDOW_NORMAL);

        GlideUtil glideUtil = new GlideUtil(this);

        glideUtil.setPreviewThumbnail(videoPlayer.thumbImageView, path);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition lets any shared-element return transition run before the
                // activity closes.
                finishAfterTransition();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press itself, and the activity
        // then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and its media player outlive the screen unless released.
        Jzvd.releaseAllVideos();
    }
}
