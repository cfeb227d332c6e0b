/*
 * Checked exception for a recognition response that names an unknown variable.
 */
package com.belvaren.massistant.skills.recognition;

public final class RecognitionException extends Exception {

	public RecognitionException(String message) {
		super(message);
	}
	
}
