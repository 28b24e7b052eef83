package com.project.pod.Utilities.Interfaces;

import android.view.View;

/**
 * Passes the clicked view together with its action code, entity id and payload.
 */
public interface OnMessageActionListener {
    void onClickListener(View view, int requestCode, String entityId, String payload);
}
