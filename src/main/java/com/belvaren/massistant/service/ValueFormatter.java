/*
 * A contract for turning a named variable's value into display text.
 */
package com.belvaren.massistant.service;

public interface ValueFormatter {
	public String format2(String variableName, Object object);
}
