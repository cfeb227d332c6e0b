/*
 * Finds a current device location. If the network provider is enabled it asks for a fresh fix and
 * blocks for a bounded wait through SingleLocationListener; when that yields nothing it falls back
 * to the newer of the GPS and network last-known locations. One shared instance wraps the system
 * LocationManager.
 */
package com.belvaren.massistant.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

public class LocationHelper {
	private static final String TAG = LocationHelper.class.getSimpleName();

	private static volatile LocationHelper instance;

  private LocationManager locationManager;

	private LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (LocationHelper.class) {
				if (instance == null) {
					instance = new LocationHelper(context);
				}
			}
		}

		return instance;
	}
	
	/**
	 * Synchronized, so only one fresh-fix request runs at a time. Updates are delivered on the
	 * main looper, so this must be called from another thread; on the main thread the wait can
	 * only end by timing out. Returns null when no provider has ever produced a location.
	 */
	public final synchronized Location getBestLocation() {
		Location result = null;

		boolean isNetworkEnabled = false;
		try {
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (IllegalArgumentException e) {
			// network location provider does not exist
		}

		if (isNetworkEnabled) {
			SingleLocationListener slistener = new SingleLocationListener();

			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					slistener, Looper.getMainLooper());

			result = slistener.awaitLocation();

			// The listener is removed whether or not a fix arrived, so no updates continue after
			// the wait.
			locationManager.removeUpdates(slistener);
		}

		if (result == null) {
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (gpsLocation != null && networkLocation != null) {
				// GPS wins only when strictly newer; equal times pick the network fix.
				result = gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation;
			} else {
				if (gpsLocation != null) {
					result = gpsLocation;
				} else {
					if (networkLocation != null) {
						result = networkLocation;
					}
				}
			}
		}

		return result;
	}

}
