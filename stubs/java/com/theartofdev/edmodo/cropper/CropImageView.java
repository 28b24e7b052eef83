// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which is not
// served here: shows the image to crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        ON
    }

    private Guidelines guidelines;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }
}
