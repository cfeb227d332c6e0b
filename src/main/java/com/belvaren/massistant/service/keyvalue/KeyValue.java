/*
 * Immutable pair of two strings, set once in the constructor and only read afterwards, and used as
 * the elements of KeyValueList.
 */
package com.belvaren.massistant.service.keyvalue;

public final class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }
}
