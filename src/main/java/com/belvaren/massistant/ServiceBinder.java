package com.belvaren.massistant;

import android.os.Binder;

/**
 * Binder that hands the bound {@link MediaPlayerService} instance to the client.
 */
public final class ServiceBinder extends Binder {

	/**
	 * Set once in the constructor, so every client of this binder gets the same service instance.
	 */
	private final MediaPlayerService service;

	public ServiceBinder(MediaPlayerService service) {
		this.service = service;
	}

	/**
	 * @return the bound service
	 */
	public final MediaPlayerService getService() {
		return this.service;
	}
}
