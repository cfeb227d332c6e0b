/*
 * Groups ActionLabel entries under a key-source string, creating each key's list on first add and
 * appending later ones, duplicates included, in call order.
 */
package com.belvaren.massistant.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ListenerMap {
    private Map listeners = new HashMap();

    /**
     * Add listener to map
     * 
     * @param keysource to set
     * @param actionLabel to set
     */
    public void addListener(String keysource, ActionLabel actionLabel) {
        List list = (List) listeners.get(keysource);
        if (list == null) {
            list = new ArrayList();
            listeners.put(keysource, list);
        }
        list.add(actionLabel);
    }

    /**
     * Returns the stored list itself, or null for a key never added.
     */
    public List getListeners(String keysource) {
        return (List) listeners.get(keysource);
    }

}
