/*
 * Handles speech events while both speech and animation run, and returns the mode whose state the
 * machine moves to next.
 */
package com.belvaren.massistant.d;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.service.SpeechService;

/**
 * The state for speech playback with animation
 */
public final class AnimatingSpeechState extends SpeechState {

	public AnimatingSpeechState( AnimationHost animation, SpeechService speechService ) {
		super(animation, speechService);
	}
	@Override
	public final AnimationMode handleEvent( SpeechEvent e, Object eventArgs ) {
		switch( e ) {
			// A new utterance is spoken straight away and the machine stays in SPEECH_ANIMATION.
			case ON_SET_UTTERANCE: {
				String text = eventArgs != null ? eventArgs.toString() : null;
				speechService.speak(text);
				return AnimationMode.SPEECH_ANIMATION;
			}
			case ON_SPEECH_COMPLETE:
				animation.finishAnimation();
				return AnimationMode.NO_SPEECH_ANIMATION;
			// Only the animation ended, so the service is left alone and speech carries on in
			// SPEECH_NO_ANIMATION.
			case ON_SPEECH_ANIMATION_STOP:
				return AnimationMode.SPEECH_NO_ANIMATION;
			// Stopping ends both the animation and playback, then moves to NO_SPEECH_ANIMATION,
			// the IdleState mode.
			case ON_STOP_SPEECH:
				animation.finishAnimation();
				speechService.finishPlayback(true);
				return AnimationMode.NO_SPEECH_ANIMATION;
			// Only animation start reaches here, and defaultMode keeps SPEECH_ANIMATION.
			default:
				return super.handleEvent(e, eventArgs);
		}
	}
	@Override
	protected final AnimationMode defaultMode() {
		return AnimationMode.SPEECH_ANIMATION;
	}
}
