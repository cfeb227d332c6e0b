package com.belvaren.massistant.skills.variables;

/**
 * Type of a declared variable; it decides how the value is stored, parsed and shown.
 */
public enum VariableType {
	STRING, BOOLEAN, INTEGER, DATE, DATETIME, TIME, LOCATION, TABLE;

	/**
	 * The type named, in any letter case, or null when the name is no type.
	 */
	public static VariableType fromString(final String name) {
		for (VariableType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
