// Stand-in for the CameraRecorder library (com.daasuu.camerarecorder), which is not served here:
// which camera records.
package com.daasuu.camerarecorder;

public enum LensFacing {
    BACK
}
