package com.belvaren.massistant.dock;

/**
 * Hears a click on a dock item; returning true selects the item and closes the hatch.
 */
public interface ItemClickListener {
    boolean onItemClick(Object tag);
}
