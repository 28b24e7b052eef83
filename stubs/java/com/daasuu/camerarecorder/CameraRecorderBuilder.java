// Stand-in for the CameraRecorder library (com.daasuu.camerarecorder), which is not served here:
// sets up a CameraRecorder on the given preview surface.
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {
    private final GLSurfaceView glSurfaceView;
    private int width = 1280;
    private int height = 720;
    private LensFacing lensFacing = LensFacing.BACK;
    private CameraRecordListener listener;

    /**
     * The activity is ignored in this stub, unlike the library, which keeps and uses it.
     */
    public CameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(glSurfaceView, width, height, lensFacing, listener);
    }
}
