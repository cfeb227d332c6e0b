/*
 * Tracks whether the device is on Wi-Fi, mobile data or offline and reports changes to a subclass.
 * The constructor registers a NetworkReceiver for connectivity broadcasts right away and seeds
 * state from the active network. The receiver then calls onNetworkTypeChanged on each change, and
 * subclasses must call unregister when finished.
 */
package com.belvaren.massistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkMonitor {
	protected Context context;
	private ConnectivityManager connectivityManager;

	private BroadcastReceiver receiver = new NetworkReceiver(this);

	//state is read and updated by NetworkReceiver.onReceive(), which invokes NetworkMonitor.onNetworkTypeChanged()
	NetworkType state;

	public NetworkMonitor(Context context) {
		this.context = context;

		connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// This action string is the one ConnectivityManager.CONNECTIVITY_ACTION names.
		this.context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		state = toNetworkType(connectivityManager.getActiveNetworkInfo());
	}

	/**
	 * A second call, or one after a failed registration, throws IllegalArgumentException, which is
	 * only printed here.
	 */
	public void unregister() {
		try {
			this.context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the live active network instead of the cached state. With wifiOnly set, a connected
	 * mobile network returns false.
	 */
	public final boolean isNetworkAvailable(boolean wifiOnly) {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		boolean isWifi =
				activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		return isConnected && (!wifiOnly || isWifi);
	}

	/**
	 * Null or disconnected info gives OFF; any connected type other than Wi-Fi, for example
	 * Ethernet, counts as MOBILE.
	 */
	static NetworkType toNetworkType(NetworkInfo networkInfo) {
		NetworkType networkType = NetworkType.OFF;

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = NetworkType.WIFI;
			} else {
				networkType = NetworkType.MOBILE;
			}
		}
		return networkType;
	}

	protected abstract void onNetworkTypeChanged(NetworkType lastState, NetworkType state);

}
