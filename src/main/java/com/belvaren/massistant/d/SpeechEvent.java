/*
 * Inputs to the state machine, each sent as its ordinal in Message.arg1.
 */
package com.belvaren.massistant.d;

public enum SpeechEvent {
	ON_SET_UTTERANCE,
	ON_SPEECH_ANIMATION_START,
	ON_SPEECH_ANIMATION_STOP,
	ON_SPEECH_COMPLETE,
	ON_STOP_SPEECH
}
