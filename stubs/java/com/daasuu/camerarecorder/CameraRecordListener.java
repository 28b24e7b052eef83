// Stand-in for the CameraRecorder library (com.daasuu.camerarecorder), which is not served here:
// what the camera tells the screen that records.
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void onGetFlashSupport(boolean flashSupport);

    void onRecordComplete();

    void onError(Exception exception);

    void onCameraThreadFinish();
}
