/*
 * Binds a MediaPlayer to its player service. On connect it stores the service taken from the
 * ServiceBinder and registers the player as its listener. On disconnect it undoes both.
 */
package com.belvaren.massistant.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvaren.massistant.ServiceBinder;

final class MusicServiceConnection implements ServiceConnection {

	private MediaPlayer player;

	MusicServiceConnection(MediaPlayer mediaPlayer) {
		this.player = mediaPlayer;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The listener is cleared before the field is nulled, because the call goes through that
		// field.
		player.playerService.setListener(null);
		player.playerService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		player.playerService = ((ServiceBinder) binder).getService();
		player.playerService.setListener(player);
	}
}
