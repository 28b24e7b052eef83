package com.project.pod.Utilities.Interfaces;

/**
 * Click and long-click on an item, with its type and position.
 */
public interface OnItemActionListener {
    void itemClickListener(int type, int position);
    void itemLongClickListener(int type, int position);
}
