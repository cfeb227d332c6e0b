/*
 * Handles events in SPEECH_NO_ANIMATION, where text has been set but animation has not started.
 */
package com.belvaren.massistant.d;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.service.SpeechService;

/**
 * The state for when the engine plays speech with no animation
 */
public final class SpeechOnlyState extends SpeechState {

	public SpeechOnlyState( AnimationHost animation, SpeechService speechService ) {
		super(animation, speechService);
	}
	@Override
	public final AnimationMode handleEvent( SpeechEvent e, Object eventArgs ) {
		switch( e ) {
			// Playback of the stored text is started only here, once animation begins, and the
			// mode becomes SPEECH_ANIMATION.
			case ON_SPEECH_ANIMATION_START:
				speechService.playPendingText();
				return AnimationMode.SPEECH_ANIMATION;
			// A newer utterance replaces the stored text, and the base handler keeps
			// SPEECH_NO_ANIMATION.
			case ON_SET_UTTERANCE:
				String text = eventArgs != null ? eventArgs.toString() : null;
				speechService.setText(text);
				return super.handleEvent(e, eventArgs);
			// Completion and stop both finish the animation and go back to NO_SPEECH_NO_ANIMATION;
			// neither of them calls finishPlayback.
			case ON_SPEECH_COMPLETE:
				animation.finishAnimation();
				return AnimationMode.NO_SPEECH_NO_ANIMATION;
			case ON_STOP_SPEECH:
				animation.finishAnimation();
				return AnimationMode.NO_SPEECH_NO_ANIMATION;
			default:
				return super.handleEvent(e, eventArgs);
		}
	}
	@Override
	protected final AnimationMode defaultMode() {
		return AnimationMode.SPEECH_NO_ANIMATION;
	}
}
