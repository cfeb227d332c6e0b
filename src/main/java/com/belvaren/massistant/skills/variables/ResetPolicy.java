/*
 * Reset policies for variables; TaskResetReceiver clears DIALOG and SESSION ones.
 */
package com.belvaren.massistant.skills.variables;

public enum ResetPolicy {

	NONE, DIALOG, SESSION;

	/**
	 * Case-insensitive name match; null or unknown text gives null.
	 */
	public static ResetPolicy fromString(final String type) {
		ResetPolicy result = null;
		if (type != null) {
			for (ResetPolicy item : values()) {
				if (type.equalsIgnoreCase(item.toString())) {
					result = item;
					break;
				}
			}
		}
		return result;
	}

}
