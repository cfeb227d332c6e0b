/*
 * Static helpers that read the top-level "data" member of a JSON reply.
 */
package com.belvaren.massistant.response;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

	/**
	 * Throws on null or empty text; returns false for invalid JSON, after printing the stack
	 * trace, or when data is missing or JSON null.
	 */
	public static boolean hasData(String data) {
		boolean flag = false;
		if (TextUtils.isEmpty(data)) {
			throw new IllegalArgumentException("stringData empty");
		}

		try {
			JSONObject jsonObject = new JSONObject(data);
			flag = !jsonObject.isNull("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Throws JSONException when data is absent or not an object; parseDataArray does the same for
	 * arrays.
	 */
	protected static JSONObject parseDataObject(String data) throws JSONException{
		JSONObject jsonData = new JSONObject(data);
		return jsonData.getJSONObject("data");	    
	}
	
	protected static JSONArray parseDataArray(String data) throws JSONException{
		JSONObject jsonData = new JSONObject(data);
		return jsonData.getJSONArray("data");
	}
}
