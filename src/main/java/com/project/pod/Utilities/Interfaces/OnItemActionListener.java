package com.project.pod.Utilities.Interfaces;

/**
 * Click and long-click on an item, with its position and view id.
 */
public interface OnItemActionListener {
    void itemClickListener(int position, int viewId);
    void itemLongClickListener(int position, int viewId);
}
