/*
 * Checks and requests three runtime permissions on behalf of one Activity. Each check compares the
 * permission's current state on that activity with PERMISSION_GRANTED. Each request asks the
 * system through ActivityCompat and tags it with its own code, so the activity can tell the
 * answers apart. A caller checks first and requests only when the check returns false.
 */
package com.project.pod.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions the media buttons need: reading the gallery, the camera and the
 * microphone. Results come back to the activity's onRequestPermissionsResult under these codes.
 */
public class PodPermission {
    /**
     * The three codes are distinct, and the activity's other request codes must not reuse them.
     */
    public static final int PERMISSIONS_REQUEST_READ_GALLERY = 51;
    public static final int PERMISSIONS_REQUEST_CAMERA = 52;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 53;
    private Activity activity;

    public PodPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean readGalleryIsGranted() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The request returns at once; the grant is known only when the result callback arrives.
     */
    public void requestReadGalleryPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_GALLERY);
    }

    public boolean readCameraIsGranted() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
    }

    public boolean recordAudioIsGranted() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public void requestRecordAudioPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    /**
     * checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
