/*
 * Routes speech recognizer callbacks to the Main activity in one of two modes: in entertainment
 * mode it forwards levels and results and starts or stops listening, while in a TEXT_EDIT dialog
 * it drives the microphone views and fills the edit text. When neither holds, only the informer
 * notifications and onTimeout's call run. In text editing the views cycle from ready (passive
 * icon, mic on) to end of speech (progress shown) and back to idle on result, error or timeout.
 */
package com.belvaren.massistant;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.speech.SpeechCallbacks;

import java.util.ArrayList;

final class MicRecognitionListener extends SpeechCallbacks {
	
	private Main activity;
	MicRecognitionListener (Main activity) {
		this.activity = activity;
	}

     /**
      * Returns the text-edit panel to idle: passive icon shown, progress hidden, mic button off;
      * the level drawable is zeroed and dropped, so later onRmsChanged calls skip it until the
      * activity assigns a new one.
      */
     private void resetMicViews() {
    	 if (activity.currentDialog != null && activity.currentDialog.getCurrentType() == StateType.TEXT_EDIT) {
     		View v = activity.reactionPanelVisible.findViewById(R.id.mic_passive);
     	    	
     		if (v != null) {
     			v.setVisibility(View.VISIBLE);
     		}
     	    	
     		v = activity.reactionPanelVisible.findViewById(R.id.mic_progress);
     		if (v != null) {
     			v.setVisibility(View.INVISIBLE);
     		}
     	    	
     	    v = activity.reactionPanelVisible.findViewById(R.id.microphone);
     		if (v != null) {
     			v.setBackgroundResource(R.drawable.button_mic_off);
     		}
     		if (activity.secondaryMicDrawable != null){
 				activity.secondaryMicDrawable.setLevel(0);
 				activity.secondaryMicDrawable = null;
 			}
     	}
     }
	
	@Override
	public final void onRmsChanged(float RMS) {
		if (activity.webAppState.isEntertainmentMode()) {
			activity.setMicLevel(RMS);
		} else {
    		// Values of 10 or below read as silence; above that, level = round(|RMS|/40*10000), so
    		// RMS 20 gives 5000 and RMS 40 gives 10000.
    		int level = (RMS>10) ? Math.round(Math.abs(RMS)/40*10000) : 0;
    		if (activity.secondaryMicDrawable != null) {
    			activity.secondaryMicDrawable.setLevel(level);
    		}
		}
	}
	@Override
	public final void onResults(ArrayList<String> recognitionResults) {
		activity.informerManager.onRecognitionFinished();
		
		if (activity.webAppState.isEntertainmentMode()) {
			activity.setReactList(recognitionResults.toArray(new String[0]));
			activity.requestStop();
		} else if (activity.currentDialog != null && activity.currentDialog.getCurrentType() == StateType.TEXT_EDIT) {
			// Only the first entry of the results is used as the text.
			String text = recognitionResults.get(0);
			EditText textfield = (EditText)activity.findViewById(R.id.editText);
			textfield.setText(text);
			resetMicViews();
		}
	}
	@Override
	public final void onEndOfSpeech() {
		if (activity.webAppState.isEntertainmentMode()) {
			activity.stopListening();
		} else if (activity.currentDialog != null && activity.currentDialog.getCurrentType() == StateType.TEXT_EDIT) {
    		// The level drops to 0 while the result is awaited, and the progress view replaces the
    		// passive icon.
    		if (activity.secondaryMicDrawable != null){
    			activity.secondaryMicDrawable.setLevel(0);
    			activity.secondaryMicDrawable.invalidateSelf();
    		}
    		
    		View v = activity.reactionPanelVisible.findViewById(R.id.mic_progress);
	    	
    		if (v != null) {
    			v.setVisibility(View.VISIBLE);
    		}
    		
    		v = activity.reactionPanelVisible.findViewById(R.id.mic_passive);
	    	
    		if (v != null) {
    			v.setVisibility(View.INVISIBLE);
    		}
    	}
	}
	@Override
	public final void onError(String message) {
		activity.informerManager.onRecognitionFinished();
		
		if (activity.webAppState.isEntertainmentMode()) {
			activity.requestStop();
		} else if (activity.currentDialog != null && activity.currentDialog.getCurrentType() == StateType.TEXT_EDIT) {
			Toast.makeText(activity.getApplicationContext(), R.string.voice_recognition_error, Toast.LENGTH_SHORT).show();
			resetMicViews();
		}
	}
	@Override
	public final void onReadyForSpeech() {
		super.onReadyForSpeech();
		if (activity.webAppState.isEntertainmentMode()) {
			activity.startListening();
		} else if (activity.currentDialog != null && activity.currentDialog.getCurrentType() == StateType.TEXT_EDIT) {
			View v = activity.reactionPanelVisible.findViewById(R.id.mic_progress);
	    	if (v != null) {
	    		v.setVisibility(View.INVISIBLE);
	    	}
	    	v = activity.reactionPanelVisible.findViewById(R.id.mic_passive);
	    	if (v != null) {
	    		v.setVisibility(View.VISIBLE);
	    	}
	    	
	    	v = activity.findViewById(R.id.microphone);
	    	if (v != null) {
	    		v.setBackgroundResource(R.drawable.button_mic_on);
	    	}
		}
	}
	@Override
	public final void onTimeout() {
		// Resets views without a mode check of its own; resetMicViews only acts for a TEXT_EDIT
		// dialog.
		activity.informerManager.onRecognitionFinished();
		resetMicViews();
	}
}
