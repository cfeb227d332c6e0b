package com.belvaren.massistant.d;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.animation.AnimationLibrary;
import com.belvaren.massistant.service.SpeechService;

import java.util.List;

/**
 * Represents a state in the controller for animations and speech 
 */
public abstract class SpeechState {

	protected final AnimationHost animation;
	protected final SpeechService speechService;

	public SpeechState( AnimationHost animation, SpeechService speechService ) {
		this.animation = animation;
		this.speechService = speechService;
	}

	/**
	 * Return the AnimationMode which should be set for this state
	 */
	public AnimationMode handleEvent( SpeechEvent e, Object eventArgs ) {
		// Unhandled events return this state's own mode, so the machine stays in this state.
		return defaultMode();
	}

	protected abstract AnimationMode defaultMode();

	/**
	 * Performs all "speak" codes of the current animation set.
	 */
	protected final void speakQueued() {
		// A missing host, animation set or code list makes this a no-op; otherwise every speak
		// code runs in list order.
		if( animation != null ) {
			AnimationLibrary lib = animation.getAnimationSet();
			if( lib != null ) {
				List<String> phrases = lib.getCodes("speak"); //$NON-NLS-1$
				if( phrases != null && !phrases.isEmpty() ) {
					for( String code : phrases ) {
						animation.performCode(code);
					}
				}
			}
		}
	}

}
