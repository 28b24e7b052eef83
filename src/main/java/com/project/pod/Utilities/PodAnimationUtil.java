package com.project.pod.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The wall-to-conversation transition: the create-post bar slides out, the wall fades, and the
 * conversation opens growing out of the tapped row.
 */
public class PodAnimationUtil {

    /**
     * The bar and the wall stay hidden until the wall fragment shows them again in onStart.
     * position is the tapped row's adapter position; when that row is not on screen the
     * conversation grows out of the whole wall.
     */
    public static void startWallToConversationAnimaiton(Activity activity, LinearLayout createPostLL, int position,
                                                        RecyclerView recyclerView, RelativeLayout rootView,
                                                        Intent intent) {
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, createPostLL.getHeight());
        slideDown.setDuration(300);
        createPostLL.startAnimation(slideDown);
        createPostLL.setVisibility(View.INVISIBLE);
        rootView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
        rootView.setVisibility(View.INVISIBLE);

        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        View origin = row != null ? row : rootView;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(origin, 0, 0,
                origin.getWidth(), origin.getHeight());
        activity.startActivity(intent, options.toBundle());
    }
}
