/*
 * Turns a recognition server response into a RecognitionResult and stores each returned parameter
 * as a typed value in VariableStore along the way. Only the first array element is read.
 */
package com.belvaren.massistant.skills.recognition;

import android.content.Context;

import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionParser {
	
	private static final String TAG = RecognitionParser.class.getSimpleName();
	
	private static volatile RecognitionParser instance;
	
	private Context context;
	
	private RecognitionParser(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the context of the first call is kept.
	 */
	public static RecognitionParser getInstance(Context context) {
		if(instance == null) {
			synchronized(RecognitionParser.class) {
				if(instance == null) {
					instance = new RecognitionParser(context);
				}
			}
		}
		return instance;
	}
	
	public final RecognitionResult parse(JSONArray json,
			AssistantSettings settings) throws RecognitionException {

try {
		RecognitionResult result = null;
		// A null or empty array yields null rather than an exception.
		if(json == null || json.length() == 0) {
			result = null;
		} else {
			// A missing state, skill, text, revision or params key throws JSONException, which is
			// rethrown below as RuntimeException with the response text.
			JSONObject parsed = json.getJSONObject(0);
			String state = parsed.getString("state");
			String skill = parsed.getString("skill");
			String text = parsed.getString("text");
			parsed.getInt("revision");
			JSONObject variablesJs = parsed.getJSONObject("params");

			VariableStore repository = VariableStore.getInstance(context);
			
			for(Iterator it = variablesJs.keys(); it.hasNext();) {
				String variableIdInPlugin = (String)it.next();
				
				String rawValueString = variablesJs.getString(variableIdInPlugin);
				// Parameter names are local to the skill, so the store key combines them with the
				// skill name.
				String variableId = VariableStore.keyFor(skill, variableIdInPlugin);
				VariableDefinition def = repository.getVariable(variableId);
				if(def == null) {
					// Parameters handled before an unknown one have already been written to the
					// store.
					throw new RecognitionException(String.format("variable %s is NOT known", variableId));
				}
				Comparable typedValue = VariableConverter
						.parseContextValue(def.getType(), rawValueString, settings);
				// When conversion gives null, the raw string is stored instead.
				if(typedValue == null) {
					typedValue = rawValueString;
				}
				repository.setValue(variableId, typedValue);
			}
			result = new RecognitionResult(state, text);
		}
		return result;
		
} catch(JSONException e) {
	throw new RuntimeException(String.format(
			"Cannot parse text recognition server response: %s", json.toString()), e);
}
		
	}
	
	
}
