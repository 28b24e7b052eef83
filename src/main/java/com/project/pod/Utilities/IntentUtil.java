package com.project.pod.Utilities;

import android.app.Activity;
import android.content.Intent;

import com.project.pod.Conversation.VideoRecordingActivity;

/**
 * Starts the screens that hand back media: the gallery (one or more images) and the video
 * recorder, whose result carries the file in "VIDEO_PATH".
 */
public class IntentUtil {

    public static void openGalleryChooser(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, "Select images"), requestCode);
    }

    public static void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoRecordingActivity.class), requestCode);
    }
}
