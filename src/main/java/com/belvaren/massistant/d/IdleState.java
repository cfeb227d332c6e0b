/*
 * Handles speech events in NO_SPEECH_ANIMATION mode, where animation runs without speech.
 */
package com.belvaren.massistant.d;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.service.SpeechService;

/**
 * The state for when animation runs without speech
 */
public final class IdleState extends SpeechState {

	public IdleState( AnimationHost animation, SpeechService speechService ) {
		super(animation, speechService);
	}
	@Override
	public final AnimationMode handleEvent( SpeechEvent e, Object eventArgs ) {
		switch( e ) {
			// The text is stored and pending text is played, then the animation set's speak codes
			// run, so both speech and animation become active.
			case ON_SET_UTTERANCE: {
				String text = eventArgs != null ? eventArgs.toString() : null;
				speechService.setText(text);
				speechService.playPendingText();
				speakQueued();
				return AnimationMode.SPEECH_ANIMATION;
			}
			case ON_SPEECH_ANIMATION_STOP:
				return AnimationMode.NO_SPEECH_NO_ANIMATION;
			// Start, completion and stop events keep the state in NO_SPEECH_ANIMATION.
			default:
				return super.handleEvent(e, eventArgs);
		}
	}
	@Override
	protected final AnimationMode defaultMode() {
		return AnimationMode.NO_SPEECH_ANIMATION;
	}
}
