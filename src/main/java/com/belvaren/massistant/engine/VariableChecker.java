/*
 * Reports whether a checkVariable("name") call inside a condition names a defined variable that
 * has a value. The name comes from the first match and is checked with c.c and then against the
 * variable store. A defined variable is OK when it has a stored value or a default, and NULL when
 * it has neither.
 */
package com.belvaren.massistant.engine;

import com.a.a.c;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VariableChecker {

    /**
     * The name is the quoted text of the first match and may not contain whitespace, e.g.
     * checkVariable("score") yields score.
     */
    public static final Pattern variablePattern = Pattern.compile("checkVariable\\(\"([^\\s]+?)\"\\)");

    public static VariableStatus checkVariableStatus(VariableStore store, String condition) {
        Matcher m = variablePattern.matcher(condition);
        VariableStatus status;
        if (m.find()) {
            String variable = m.group(1);
            // When c.c returns true the variable is reported undefined without consulting the
            // store.
            if (c.c(variable)) {
                status = VariableStatus.VARIABLE_UNDEFINED;
            }else {
                VariableDefinition definition = store.getDefinition(variable);
                if (definition == null) {
                    status = VariableStatus.VARIABLE_UNDEFINED;
                } else {
                    Object customValue = store.getValue(variable);
                    if (customValue == null && definition.getDefaultValue() == null) {
                        status = VariableStatus.VARIABLE_NULL;
                    } else {
                        status = VariableStatus.VARIABLE_OK;
                    }
                }
            }
        } else {
            // A condition without the call is also reported undefined.
            status = VariableStatus.VARIABLE_UNDEFINED;
        }

        return status;

    }
}
