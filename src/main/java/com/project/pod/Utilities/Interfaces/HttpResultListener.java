package com.project.pod.Utilities.Interfaces;

/**
 * Receives an HTTP request's outcome; both callbacks carry the status code.
 */
public interface HttpResultListener {
    void onSuccess(String message, int statusCode, String response);
    void onError(String message, int statusCode, String error);
}
