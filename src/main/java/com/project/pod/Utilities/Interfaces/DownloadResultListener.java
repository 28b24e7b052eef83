package com.project.pod.Utilities.Interfaces;

/**
 * Receives a download's outcome; only success carries the file path.
 */
public interface DownloadResultListener {
    void onDownloadSuccess(String refId, int requestCode, String filePath);
    void onDownloadError(String message, int requestCode);
}
