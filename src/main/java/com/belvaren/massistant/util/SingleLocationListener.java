/*
 * Waits once for a single location fix: onLocationChanged stores the location and notifies the
 * lock, and awaitLocation blocks up to 7 seconds for that signal. A later fix replaces an earlier
 * one.
 */
package com.belvaren.massistant.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class SingleLocationListener implements LocationListener {
	private Object lock = new Object();
	private Location location = null;

	SingleLocationListener() {
	}

	@Override
	public final void onLocationChanged(Location location) {
		synchronized (lock) {
			this.location = location;
			lock.notify();
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Returns immediately when a fix is already stored. Otherwise it waits once for at most 7000
	 * ms and returns whatever is stored then, which is null on timeout or interruption.
	 */
	public final Location awaitLocation() {
		if (location == null) {
			synchronized (lock) {
				if (location == null) {
					try {
						lock.wait(7000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return location;
	}

}
