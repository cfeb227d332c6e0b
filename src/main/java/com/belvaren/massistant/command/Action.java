package com.belvaren.massistant.command;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Generic action command interface. Represents any operation with input and result. Input depends
 * on the implementation.
 * 
 */
public interface Action {

	/**
	 * Execute this action with given input and result listener.
	 * 
	 * @param input
	 *            input parameter
	 * @param callback
	 *            listener that invokes callback method when result ready
	 */
	public void execute2(Object input, ActionCallback callback);

}
