/*
 * Drives speech and animation through four states keyed by AnimationMode. Public methods post each
 * event to a Handler, so transitions run on the handler's thread in posting order. The handler
 * asks the current state for the next mode and fetches that state from stateMap. The speech
 * service and animation host must be set before init(), because each state captures them when it
 * is built.
 */
package com.belvaren.massistant.d;

import android.os.Handler;
import android.os.Message;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.service.SpeechService;

import java.util.HashMap;
import java.util.Map;

public class SpeechStateMachine {
	
	public static final String TAG = SpeechStateMachine.class.getSimpleName();

	private static final AnimationMode initialMode = AnimationMode.NO_SPEECH_NO_ANIMATION;
	/** The map from animation mode to state **/
	final Map stateMap = new HashMap();

	/** The current SpeechState **/
	SpeechState currentState;
	
	//Callbacks
	private SpeechService speechService;
	private AnimationHost animation;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
	 * one.
	 */
	private final Handler handler = new StateMachineHandler(this);

	public SpeechStateMachine() {
	}

	
	//set speech service
	public final void setSpeechService( SpeechService speechService ) {
		this.speechService = speechService;
	}

	
	//set animation host
	public final void setAnimation( AnimationHost animation ) {
		this.animation = animation;
	}


	//initialize state machine
	public final void init() {
		
		//add states to the stateMap store
		stateMap.put(AnimationMode.NO_SPEECH_NO_ANIMATION, new PendingSpeechState(animation, speechService));
		stateMap.put(AnimationMode.NO_SPEECH_ANIMATION, new IdleState(animation, speechService));
		stateMap.put(AnimationMode.SPEECH_NO_ANIMATION, new SpeechOnlyState(animation, speechService));
		stateMap.put(AnimationMode.SPEECH_ANIMATION, new AnimatingSpeechState(animation, speechService));
		
		//set current state as "NO_SPEECH_NO_ANIMATION"
		currentState = (SpeechState) this.stateMap.get(initialMode);
		
	}


	private void sendEvent(SpeechEvent event, Object payload) {
		// Every message has what=0. The event goes as its ordinal in arg1 and the utterance in
		// obj.
		Message message = handler.obtainMessage(0);
		message.arg1 = event.ordinal();
		message.obj = payload;
		handler.sendMessage(message);
	}

	public final void speak(String utterance) {
		sendEvent(SpeechEvent.ON_SET_UTTERANCE, utterance);
	}

	public final void startAnimation() {
		sendEvent(SpeechEvent.ON_SPEECH_ANIMATION_START, null);
	}


	public final void stopAnimation() {
		sendEvent(SpeechEvent.ON_SPEECH_ANIMATION_STOP, null);
	}


	public final void onSpeechComplete() {
		sendEvent(SpeechEvent.ON_SPEECH_COMPLETE, null);
	}


	public final void stopSpeech() {
		sendEvent(SpeechEvent.ON_STOP_SPEECH, null);
	}


	/**
	 * Once currentState is null, the handler drops any messages still queued.
	 */
	public final void release() {
		this.animation = null;
		this.speechService = null;
		
		this.currentState = null;
		this.stateMap.clear();
	}

}
