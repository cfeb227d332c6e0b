/*
 * Receives CaptchaDialog's outcome: onSuccess after an error-free retry, otherwise onCancel.
 */
package com.belvaren.massistant;

public interface CaptchaListener {
	
	void onCancel();
	
	void onSuccess();

}
