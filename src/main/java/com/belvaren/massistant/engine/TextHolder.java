/*
 * Serializable TextSource whose text is set and read through plain accessors and starts as null.
 */
package com.belvaren.massistant.engine;

import java.io.Serializable;

public final class TextHolder implements TextSource, Serializable {
	private String text;
	
	public final String getText() {
		return text;
	}
	public final void setText(String text) {
		this.text = text;
	}

}
