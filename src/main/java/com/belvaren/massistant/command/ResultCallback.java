package com.belvaren.massistant.command;

import com.belvaren.massistant.service.social.LoginCallback2;

/**
 * Callback implementation that invokes onResult() method when result is ready.
 * 
 */
public abstract class ResultCallback implements LoginCallback2 {

	/**
	 * Result callback method.
	 * 
	 * @param result
	 *            action result
	 */
	public abstract void onResult(Object result);

}
