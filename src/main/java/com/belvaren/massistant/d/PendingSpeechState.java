/*
 * Handles events in NO_SPEECH_NO_ANIMATION, the machine's starting mode.
 */
package com.belvaren.massistant.d;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.service.SpeechService;

/**
 * The state for when neither speech nor animation is running
 */
public final class PendingSpeechState extends SpeechState {

	public PendingSpeechState( AnimationHost animation, SpeechService ttsh ) {
		super(animation, ttsh);
	}
	@Override
	public final AnimationMode handleEvent( SpeechEvent e, Object eventArgs ) {
		switch( e ) {
			case ON_SET_UTTERANCE: {
				String text = eventArgs != null ? eventArgs.toString() : null;
				speechService.setText(text);
				// The text is stored either way, but speak codes run only when com.a.a.c.c returns
				// false for it. The mode then becomes SPEECH_NO_ANIMATION.
				if( !com.a.a.c.c(text) ) {
					speakQueued();
				}
				return AnimationMode.SPEECH_NO_ANIMATION;
			}
			case ON_SPEECH_ANIMATION_START:
				return AnimationMode.NO_SPEECH_ANIMATION;
			// Stop, completion and animation stop leave the machine in NO_SPEECH_NO_ANIMATION.
			default:
				return super.handleEvent(e, eventArgs);
		}
	}
	@Override
	protected final AnimationMode defaultMode() {
		return AnimationMode.NO_SPEECH_NO_ANIMATION;
	}
}
