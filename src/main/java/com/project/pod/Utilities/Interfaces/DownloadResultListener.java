package com.project.pod.Utilities.Interfaces;

/**
 * Receives a download's outcome; only success carries downloadTo.
 */
public interface DownloadResultListener {
    void onDownloadSuccess(String message, int statusCode, String downloadTo);
    void onDownloadError(String message, int errorCode);
}
