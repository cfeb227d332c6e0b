/*
 * Location listener meant to deliver one fix: a caller blocks in awaitLocation for at most seven
 * seconds, and the first onLocationChanged unregisters the listener from the manager and wakes
 * that caller. requestStatus is a plain int that callers read and set, advanced from 1 to 2 when a
 * fix arrives and left alone for any other value.
 */
package com.belvaren.massistant.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class OneShotLocationListener implements LocationListener {
	private static final String TAG = OneShotLocationListener.class.getSimpleName();
	
	private int requestStatus = 0;
	private Object lock = new Object();
	private LocationManager locationManager;
	
	public OneShotLocationListener(LocationManager manager) {
		if (manager == null) {
			throw new IllegalArgumentException("manager null");
		}
		
		locationManager = manager;
	}
	
    public final int getRequestStatus() {
		return requestStatus;
	}

	public final void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public final void awaitLocation() {
        synchronized (lock) {
            try {
                // Returns after 7000 ms even when no location arrives; an interrupt also ends the
                // wait early.
                lock.wait(7000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (requestStatus == 1) {
            requestStatus = 2;
        }

        // Unregistering on the first update is what makes the listener one-shot.
        locationManager.removeUpdates(this);

        // wake up the thread blocked in awaitLocation()
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
