/*
 * Selects which command pattern and HTTP call BackendRequest uses.
 */
package com.belvaren.massistant.remoting;

public enum RequestType {
	REMOTE,
	REMOTE_GET,
	REMOTE_POST
}
