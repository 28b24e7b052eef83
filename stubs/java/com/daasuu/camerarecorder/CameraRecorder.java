// Stand-in for the CameraRecorder library (com.daasuu.camerarecorder), which is not served here: a
// camera device with no picture. Its preview draws nothing; a recording is a small
// placeholder file, written at the path given to start() and closed by stop(), which then tells
// the listener the recording is complete.
package com.daasuu.camerarecorder;

import android.opengl.GLSurfaceView;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRecorder {
    private final int width;
    private final int height;
    private final LensFacing lensFacing;
    private final CameraRecordListener listener;
    private Writer recording;
    private long startTime;

    CameraRecorder(GLSurfaceView glSurfaceView, int width, int height, LensFacing lensFacing,
                   CameraRecordListener listener) {
        this.width = width;
        this.height = height;
        this.lensFacing = lensFacing;
        this.listener = listener;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        // This camera has no flash.
        listener.onGetFlashSupport(false);
    }

    public boolean isStarted() {
        return recording != null;
    }

    /**
     * Starts a recording into filePath, replacing what was there.
     */
    public void start(String filePath) {
        try {
            recording = new FileWriter(filePath);
            startTime = System.currentTimeMillis();
            recording.write("Placeholder recording from the stand-in camera: " + width + "x" + height
                    + ", " + lensFacing + " lens, started " + startTime + "\n");
        } catch (IOException e) {
            recording = null;
            listener.onError(e);
        }
    }

    /**
     * Ends the recording, if one runs, and tells the listener it is complete.
     */
    public void stop() {
        if (recording == null) {
            return;
        }
        try {
            recording.write("Length " + (System.currentTimeMillis() - startTime) + " ms\n");
            recording.close();
            recording = null;
            listener.onRecordComplete();
        } catch (IOException e) {
            recording = null;
            listener.onError(e);
        }
    }

    /**
     * Lets go of the camera.
     */
    public void release() {
        stop();
        listener.onCameraThreadFinish();
    }
}
