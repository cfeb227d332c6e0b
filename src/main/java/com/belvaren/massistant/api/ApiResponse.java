/*
 * Parses a server reply whose top-level object has a "data" member and exposes that member as
 * either an object or an array. parse returns null rather than throwing when the text is not a
 * JSON object or has no "data" key.
 */
package com.belvaren.massistant.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
	private JSONObject json;
	private JSONObject dataObject;
	private JSONArray dataArray;

	private ApiResponse(JSONObject jsonObject) throws JSONException {

		if (jsonObject == null) {
			throw new IllegalArgumentException("jsonObject null");
		}
		this.json = jsonObject;
		// If data is neither an object nor an array, such as a string or JSON null, both data
		// fields stay null.
		Object data = jsonObject.get("data");
		if (data instanceof JSONObject) {
			this.dataObject = jsonObject.getJSONObject("data");
		} else {
			if (data instanceof JSONArray) {
				this.dataArray = jsonObject.getJSONArray("data");
			}
		}
	}

	public static final ApiResponse parse(String jsonString) {
		ApiResponse response= null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("data")) {
				response = new ApiResponse(jsonObject);
			}
		} catch (JSONException e) {
			String msg = "unable to parse json " + jsonString;

		}
		return response;
	}

	public final String toJsonString() {
		return this.json.toString();
	}

	public final byte[] toJsonBytes() {
		return this.json.toString().getBytes();
	}

	public final JSONObject getDataObject() {
		return this.dataObject;
	}

	public final JSONArray getDataArray() {
		return this.dataArray;
	}
}
