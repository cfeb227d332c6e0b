package com.belvaren.massistant.view;

/**
 * Notified with the index of a selected item.
 */
public interface ItemSelectionListener {
    void onItemSelected(int index);
}
