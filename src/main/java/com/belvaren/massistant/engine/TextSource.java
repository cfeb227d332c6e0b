/*
 * Supplies a piece of text on request; TextHolder stores one.
 */
package com.belvaren.massistant.engine;

public interface TextSource {
	public String getText();
}
