package com.project.pod.Utilities.Interfaces;

/**
 * Reports a removal by its type and the removed entity's id.
 */
public interface OnDeleteActionListener {
    void onRemove (int type, String entityId);
}
