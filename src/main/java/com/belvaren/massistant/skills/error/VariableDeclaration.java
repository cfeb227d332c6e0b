/*
 * Declares a variable or a type field, adding a value type, a default value and a defining dialog
 * to the name and level. The type stays null when the XML omits it.
 */
package com.belvaren.massistant.skills.error;

import com.belvaren.massistant.skills.variables.VariableType;

/**
 * Declaration of variable in the API.
 *
 */
public final class VariableDeclaration extends ApiDeclaration {

    private VariableType type;
    /**
     * When set by the XML handler, it has already passed through ApiRegistry.resolveString, so a
     * string reference arrives as its text.
     */
    private String defaultValue;
    private String definingDialog;

    public final VariableType getType() {
        return type;
    }

    public final void setType(VariableType type) {
        this.type = type;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }

    public final void setDefaultValue(String v) {
        defaultValue = v;
    }

    public final String getDefiningDialog() {
        return definingDialog;
    }

    public final void setDefiningDialog(String dialog) {
        definingDialog = dialog;
    }
}
