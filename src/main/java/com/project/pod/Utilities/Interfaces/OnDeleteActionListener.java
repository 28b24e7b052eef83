package com.project.pod.Utilities.Interfaces;

/**
 * Reports a removal by list position and the removed entity's id.
 */
public interface OnDeleteActionListener {
    void onRemove (int position, String entityId);
}
