/*
 * ArrayList of KeyValue pairs. removeByValue deletes only the first entry whose value matches
 * ignoring case, then stops before the iterator touches the changed list.
 */
package com.belvaren.massistant.service.keyvalue;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyValueList extends ArrayList<KeyValue> {
    public final void removeByValue(String value) {
        Iterator iterator = this.iterator();

        while(iterator.hasNext()) {
            KeyValue kv = (KeyValue)iterator.next();
            if(kv.getValue().equalsIgnoreCase(value)) {
                this.remove(kv);
                break;
            }
        }

    }
}
