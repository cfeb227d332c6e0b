/*
 * Converts each connectivity broadcast into a NetworkType and forwards it to its NetworkMonitor
 * only when the type differs from the monitor's stored state.
 */
package com.belvaren.massistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkReceiver extends BroadcastReceiver {
	private NetworkMonitor monitor;

	NetworkReceiver(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		NetworkType networkType = NetworkMonitor.toNetworkType(networkInfo);

		if (networkType != monitor.state) {
			// The callback runs before state is updated, so during it the field still holds the
			// previous type.
			monitor.onNetworkTypeChanged(monitor.state, networkType);
			monitor.state = networkType;
		}
	}

}
