package com.project.pod.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Picks and crops an image for a round image view: a tap on the view (or initCropActivity) opens
 * the cropper, whose result (request code 203) the activity hands to getCropActivityResult. The
 * cropped file's Uri is then shown in the view and kept for the upload.
 */
public class CropImageActivityUtil {
    private Activity activity;
    private CircleImageView imageView;
    private Uri imgUri;

    public CropImageActivityUtil(Activity activity, CircleImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCropActivity();
            }
        });
    }

    public void initCropActivity() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(activity);
    }

    public void getCropActivityResult(int resultCode, Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            imgUri = result.getUri();
            imageView.setImageURI(imgUri);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(activity, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public Uri getImgUri() {
        return imgUri;
    }
}
