// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which is not
// served here: shows the image to crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        ON
    }

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** This cropper draws no guidelines. */
    public void setGuidelines(Guidelines guidelines) {
    }
}
