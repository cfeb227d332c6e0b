package com.belvaren.massistant.skills.variables;

/**
 * Told by VariableStore when the variable it listens to gets a new value.
 */
public interface VariableHolder {
	void onVariableChanged(String name, Object value);
}
