/*
 * Plays one audio URL at a time in response to start and stop intents, and reports its state
 * string ("stopped", "playing" or "error") together with the URL to a single listener. A start
 * request stops whatever is playing, turns a URL whose scheme contains "media" into a file path
 * inside a skill's directory, and prepares the player asynchronously. onPrepared then takes a
 * Wi-Fi lock when the active network is Wi-Fi, requests music audio focus and starts playback.
 * Focus changes pause or resume only while the state is "playing", and stopPlayback and onDestroy
 * give back the lock and the focus.
 */
package com.belvaren.massistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.util.List;

public class MediaPlayerService extends Service implements
		AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = MediaPlayerService.class.getSimpleName();
	private MediaPlayer player;
	private String url;
	private ResultCallback listener;

	private String state = "stopped";
	/**
	 * Held only from an onPrepared on Wi-Fi until stopPlayback or onDestroy.
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * Fetched on the first onPrepared and kept. While it is null, stopPlayback and onDestroy skip
	 * abandoning focus.
	 */
	private AudioManager audioManager;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
		player.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.belvaren.massistant.START_ACTION".equals(action)) {
				url = intent.getStringExtra("com.belvaren.massistant.URL");
				if (TextUtils.isEmpty(url)) {
					// nothing to play
				} else {
					Uri uri = Uri.parse(url);
					boolean fromFile = false;
					String scheme = uri.getScheme();
					if (scheme != null && scheme.contains("media")) {
						fromFile = true;
						List<String> pathSegments = uri.getPathSegments();
						String skillId = pathSegments.get(0);
						DirectorySkill skill = (DirectorySkill) SkillManager
								.getInstance(getApplicationContext()).getSkill(
										skillId);
						// An unknown skill stops playback and returns START_NOT_STICKY instead of
						// the sticky result used on the other paths.
						if (skill == null) {
							stopPlayback();
							return START_NOT_STICKY;
						}
						String path = skill.getDirectory().getAbsolutePath();
						for (int i = 1; i < pathSegments.size(); i++) {
							path = path + "/" + pathSegments.get(i);
						}
						url = "file://" + path;

					}
					// Resets the player to idle so setDataSource can be called. A failure here is
					// ignored so the new source is still tried.
					try {
						stopPlayback();
					} catch (Exception e) {
					}
					try {
						player.setDataSource(url);
						player.prepareAsync();
					} catch (Exception e) {
						// Only resolved skill files get a second try through the Context-based
						// setDataSource; if that succeeds, the method returns early.
						if (fromFile) {
							// retry through a content resolver
							try {
								Uri fileUri = Uri.parse(url);
								player.setDataSource(this, fileUri);
								player.prepareAsync();
								return START_STICKY;
							}catch (Exception retryError) {
								
							}
						}
						// Both attempts have failed at this point, so the player is reset and the
						// listener hears "error".
						player.reset();
						state = "error";
						notifyListener();
					}

				}
			} else if ("com.belvaren.massistant.STOP_ACTION".equals(action)) {
				stopPlayback();
			}
		}
		return START_STICKY;

	}

	/**
	 * Releases the Wi-Fi lock and audio focus, stops and resets the player, and sets "stopped"
	 * without notifying the listener.
	 */
	private void stopPlayback() {

		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
		if (player.isPlaying()) {
			player.stop();
		}

		player.reset();
		state = "stopped";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The partial wake lock keeps the CPU running during playback while the screen is off.
		mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

		// start the player when ready
		// We want to acquire a wifi lock, if we have wifi, to make sure the
		// music keeps playing even while the screen turns off and such.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getActiveNetworkInfo();
		if (wifiNetwork != null
				&& wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					TAG);
			wifiLock.acquire();
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		int result = audioManager.requestAudioFocus(this,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		mp.start();
		state = "playing";
		notifyListener();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is not reset here; the next start request resets it through stopPlayback.
		state = "error";
		notifyListener();

		// Returning false lets MediaPlayer call its completion handler.
		return false;
	}

	public final String getState() {
		return state;
	}

	public final void setListener(ResultCallback callback) {
		listener = callback;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onEvent(state, url);
		}
	}

	/**
	 * A loss pauses playback but leaves the state at "playing", so a later gain resumes it. A gain
	 * does nothing after a stop or an error, and other changes, such as ducking, are ignored.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			// resume playback
			try {
				if ("playing".equals(state)) {
					player.start();
				}
			} catch (IllegalStateException e) {
				// player is not in a startable state
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// don't release the MediaPlayer, just pause it.
			try {
				if ("playing".equals(state)) {
					if (player.isPlaying()) {
						player.pause();
					}
				}

			} catch (IllegalStateException e) {
				// player is not in a pausable state
			}
			break;
		}

	}

}
