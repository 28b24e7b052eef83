package com.project.pod.Utilities.Interfaces;

import android.view.View;

/**
 * Passes the clicked view together with its id, sys_name and entity id.
 */
public interface OnMessageActionListener {
    void onClickListener(View view, int id, String sys_name, String entityId);
}
