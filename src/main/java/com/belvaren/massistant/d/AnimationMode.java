package com.belvaren.massistant.d;

/**
 * Speech and animation modes of the speech state machine
 */
public enum AnimationMode {
	/**
	 * Each value keys exactly one state in SpeechStateMachine.stateMap.
	 */
	NO_SPEECH_NO_ANIMATION,
	SPEECH_NO_ANIMATION,
	SPEECH_ANIMATION,
	NO_SPEECH_ANIMATION
}
