/*
 * Starts the controller's shared media player when the player reports it is prepared, reaching it
 * through the SoundLoader that created this listener.
 */
package com.belvaren.massistant.engine;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	private SoundLoader loader;

	PreparedListener(SoundLoader loader) {
		this.loader = loader;
	}

	public final void onPrepared(MediaPlayer mp) {
		loader.controller.mediaPlayer.start();
	}
}
