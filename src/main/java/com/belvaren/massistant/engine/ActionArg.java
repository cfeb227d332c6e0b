package com.belvaren.massistant.engine;

import java.io.Serializable;

/**
 * Immutable name and value of one action run by a transition; either may be null.
 */
public final class ActionArg implements Serializable {

    private String name;

    private String value;

    /**
     * Constructor
     * @param name to set
     * @param value to set
     */
    public ActionArg(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
