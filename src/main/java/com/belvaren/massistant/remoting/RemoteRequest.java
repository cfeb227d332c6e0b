/*
 * The single start entry point shared by the synchronous and background backend requests.
 */
package com.belvaren.massistant.remoting;

public interface RemoteRequest {
	public void start();
}
