/*
 * Shows a dimmed full-screen panel that moves the music stream volume in ten steps from the volume
 * keys, and a button that switches the speech push. display must be called to set the button's
 * mode and start the two-second hide timer; each key press or click restarts that timer. When the
 * timer fires, VolumeDialogHider sets dismissing and starts the disappear animation, and the
 * animation's end calls dismiss. While dismissing is set, keys are swallowed and clicks ignored.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.massistant.push.SpeechPush;
import com.belvaren.massistant.service.SpeechService;
import com.belvaren.massistant.view.VolumeIndicator;

public class VolumeDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {

	static final String TAG = VolumeDialog.class.getSimpleName();
	
	private AudioManager audioManager;
	private VolumeIndicator volumeIndicator;
	private TextView levelText;
	
	private final int maxVolume;
	/**
	 * Volume in tenths of maxVolume. adjustVolume keeps it within 0..10, and it is shown as a
	 * percentage.
	 */
	private int level;
	
	private SpeechPush speechPush;
	
	private SoundMode mode = SoundMode.SILENT;
	
	final Animation disappearAnimation;
	/**
	 * Package-private, like disappearAnimation and rootView, so that VolumeDialogHider can set it
	 * and start the animation.
	 */
	boolean dismissing = false;

	/**
	 * Bound to the constructing thread's looper, so the hide runnable runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable hideRunnable = new VolumeDialogHider(this);
	
	View rootView;
	
	public VolumeDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().dimAmount = 0.6f;
		
		setContentView(R.layout.volume_dialog);
		volumeIndicator = (VolumeIndicator) findViewById(R.id.indicator);
		levelText = (TextView) findViewById(R.id.level_text);
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		
		float streamLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: stream volume 7 of a maximum of 15 gives round(4.67) = 5, shown as 50.
		level = Math.round(10.f * streamLevel / maxVolume);
		updateLevelDisplay();
		
		((ImageView) findViewById(R.id.volume_btn)).setOnClickListener(this);
		
		disappearAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.volume_disappearing);
		disappearAnimation.setAnimationListener(this);
		rootView = findViewById(R.id.root);
	}

	private void updateLevelDisplay() {
		volumeIndicator.setLevel(level);
		levelText.setText(String.valueOf(level * 10));
	}
	
	private int computeStreamVolume() {
		// Reverses the constructor's mapping: level 6 with a maximum of 15 gives round(9.0) = 9.
		// Because both directions round, the volume set can differ from the volume first read.
		return Math.round(level / 10.f * maxVolume);
	}
	
	/**
	 * Codes other than volume up and down, such as display's default 0, change nothing, and
	 * presses beyond 0 or 10 are ignored. Flags 0 sets the volume without showing the system
	 * volume UI.
	 */
	private void adjustVolume(int code) {
		if (code == KeyEvent.KEYCODE_VOLUME_UP) {
			if (level < 10) {
				level++;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, computeStreamVolume(), 0);
				updateLevelDisplay();
			}
		} else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (level > 0) {
				level--;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, computeStreamVolume(), 0);
				updateLevelDisplay();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (dismissing) {
			// keys are consumed while the dialog is disappearing
			result = true;
		} else {
			// Any other key returns false and goes on to default handling.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				adjustVolume(keyCode);
				result = true;
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, 2000);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				result = true;
				handler.removeCallbacks(hideRunnable);
				// The queued run is removed first, so the timer cannot start the disappear
				// animation a second time.
				hideRunnable.run();
			}
		}
		return result;
	}

	public final void display(MAssistantService weakServiceRef, Bundle bundle) {
		// The push handler is looked up once and then reused; while it is null, a click only
		// restarts the timer.
		if (weakServiceRef != null && speechPush == null) {
			SpeechService speechService = (SpeechService) weakServiceRef.findService("speech");
			speechPush = speechService.getPushHandler();
		}
		// Without a bundle, neither the mode nor the hide timer is set.
		if (bundle != null) {
			int initialAction = bundle.getInt("initial_action", 0);
			adjustVolume(initialAction);
			dismissing = false;
			handler.postDelayed(hideRunnable, 2000);
			int resId;
			// The button shows LOUD only while the push is enabled; a missing push counts as
			// silent.
			if (speechPush != null && speechPush.isEnabled()) {
				mode = SoundMode.LOUD;
				resId = R.drawable.loud;
			} else {
				mode = SoundMode.SILENT;
				resId = R.drawable.silence;
			}
			((ImageView) findViewById(R.id.volume_btn)).setImageResource(resId);	
		}
	}

	@Override
	public void onClick(View view) {
		if (dismissing) {
			// clicks are ignored while the dialog is disappearing
		} else {
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, 2000);
			if (speechPush == null) {
				return;
			}
			switch (mode) {
			case LOUD:				
				mode = SoundMode.SILENT;
				((ImageView) view).setImageResource(R.drawable.silence);
				speechPush.setEnabled(false);
				break;
			case SILENT:
				// A dismissible push opens Main instead of being enabled, and mode stays SILENT.
				if (speechPush.isDismissible()) {
					
					String link = speechPush.getLink();
					Intent intent = new Intent(getContext(), Main.class);
					intent.setAction("com.belvaren.massistant.action.START_DIALOG");
					String namespace = null;
					String stateId = null;
					if (!TextUtils.isEmpty(link)) {
						// Splits on literal dots: "a.b" gives namespace "a" and state "b", "a"
						// gives state null, and parts after the second are dropped. An empty link
						// leaves both null.
						String[] split = link.split("\\.");
						if (split.length > 0) {
							namespace = split[0];
						}
						if (split.length > 1) {
							stateId = split[1];
						}
					}
					intent.putExtra("EXTRA_START_NAMESPACE", namespace);
					intent.putExtra("EXTRA_START_STATE", stateId);
					getContext().startActivity(intent);
					handler.removeCallbacks(hideRunnable);
					hideRunnable.run();
				} else {
					mode = SoundMode.LOUD;
					((ImageView) view).setImageResource(R.drawable.loud);
					speechPush.setEnabled(true);
				}
				break;
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// dismissing is cleared after dismiss, so the next display starts with keys and clicks
		// working.
		dismiss();
		dismissing = false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the queued hide stops a stale timer from animating the dialog after it is shown
		// again.
		handler.removeCallbacks(hideRunnable);
		rootView.clearAnimation();
	}
	
}
