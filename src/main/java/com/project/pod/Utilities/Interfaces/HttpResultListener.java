package com.project.pod.Utilities.Interfaces;

/**
 * Receives an HTTP request's outcome; both callbacks carry the request code.
 */
public interface HttpResultListener {
    void onSuccess(String result, int requestCode, String message);
    void onError(String response, int requestCode, String message);
}
