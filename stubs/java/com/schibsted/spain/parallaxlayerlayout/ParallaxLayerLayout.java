// Stand-in for the ParallaxLayerLayout library (com.schibsted.spain), which is not served here: a
// FrameLayout whose children are layers that shift with the device's tilt, the top child most and
// the bottom child least. The tilt comes from a SensorTranslationUpdater.
package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ParallaxLayerLayout extends FrameLayout {
    // How far, in dp, the top layer moves at full tilt.
    private static final float MAX_OFFSET_DP = 16;

    public ParallaxLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslationUpdater(SensorTranslationUpdater translationUpdater) {
        translationUpdater.subscribe(this);
    }

    /**
     * x and y run from -1 to 1, the tilt to either side.
     */
    void updateTranslations(float x, float y) {
        float maxOffset = MAX_OFFSET_DP * getResources().getDisplayMetrics().density;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            float depth = (i + 1f) / count;
            getChildAt(i).setTranslationX(x * maxOffset * depth);
            getChildAt(i).setTranslationY(y * maxOffset * depth);
        }
    }
}
