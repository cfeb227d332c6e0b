/*
 * Result of VariableChecker; each constant carries a lowercase string, undefined, null or ok,
 * returned by getValue.
 */
package com.belvaren.massistant.engine;

public enum VariableStatus {
    VARIABLE_UNDEFINED("undefined"),
    VARIABLE_NULL("null"),
    VARIABLE_OK("ok");

    private final String value;

    private VariableStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
