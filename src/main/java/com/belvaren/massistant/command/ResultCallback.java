package com.belvaren.massistant.command;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Callback implementation that invokes onResult() method when result is ready.
 * 
 */
public abstract class ResultCallback implements ActionCallback {

	/**
	 * Result callback method.
	 * 
	 * @param result
	 *            action result
	 */
	public abstract void onResult(Object result);

}
