package com.belvaren.massistant.animation.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Plays the sound mapped to the broadcast animation type, scaled by the music stream's current
 * volume.
 */
final class AnimationChangeReceiver extends BroadcastReceiver
{
	private SoundEffects owner;

	private AnimationChangeReceiver(SoundEffects owner)
	{
		this.owner = owner;
	}

	AnimationChangeReceiver(SoundEffects owner, byte genReserved)
	{
		this(owner);
	}


	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Do we have sounds loaded?
		if (owner.soundPool == null)
		{
			// The pool is null when nothing was loaded or after release.
			return;
		}

		// Get the new animation type from the Intent
		final String newType = intent.getStringExtra("com.belvaren.massistant.animation.NEW_TYPE");

		// If the new animation type has a sound associated with it then load it
		// and play it.
		if (owner.soundIds.containsKey(newType) == false)
		{
			// Types with no mapped sound are ignored, including a missing extra, which looks up a
			// null key.
			return;
		}

		final int soundId = (Integer) owner.soundIds.get(newType);
		// Now play the sound using the SoundPool. Setting the rate to 1.0f
		// gives the volume normal output on the SoundPool class.
		float currentVolume = owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = owner.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: volume 7 of max 15 gives about 0.47 on both channels, played at priority 1 with
		// no loop.
		final float realVolume = currentVolume / maxVolume;

		owner.soundPool.play(soundId, realVolume, realVolume, 1, 0, 1.0f);
	}
}
