package com.belvaren.massistant.service.alarm;

/**
 * The enumeration with possible user interaction results with custom alarm dialogues
 */
public enum AlarmResult {

	/**
	 * toString yields "true" or "false", so a result can be used as a boolean string.
	 */
	OK("true"),CANCELED("false");

	private String label;

	AlarmResult(String name) {
		label = name;
	}

	@Override
	public final String toString() {
		return label;
	}
}
