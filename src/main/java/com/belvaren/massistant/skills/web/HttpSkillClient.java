/*
 * Sends skill requests through ApiClient and flattens JSON object responses into string maps. Both
 * methods follow the same steps: call ApiClient, wrap any failure or a null body in
 * WebRequestException, then copy each top-level key of the response object using getString.
 */
package com.belvaren.massistant.skills.web;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.api.ApiClient;
import com.belvaren.massistant.api.ApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSkillClient {
	
	private static final String TAG = HttpSkillClient.class.getSimpleName();
	
	private static volatile HttpSkillClient instance;
	
	private Context context;
	
	private HttpSkillClient(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("context null");
		}
		// Keeps the application context, so the singleton does not hold on to a shorter-lived one.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Only the context of the first call is used.
	 */
	public static HttpSkillClient getInstance(Context context) {
		if(instance == null) {
			synchronized(HttpSkillClient.class) {
				if(instance == null) {
					instance = new HttpSkillClient(context);
				}
			}
		}
		return instance;
	}
	
	public final Map postArguments(String restMethod, Map arguments) throws WebRequestException {
		
		if(arguments == null) {
			throw new IllegalArgumentException("arguments null");
		}
		
		JSONObject json = new JSONObject(arguments);
		// getBytes here and new String below use the platform default charset.
		byte[] body = json.toString().getBytes();
		
		byte[] response;
		// ApiClient throws IOException and ApiException undeclared; both are wrapped, so callers
		// handle a single checked type.
		try {
			response = ApiClient.getInstance(context)
					.post(restMethod, body);
		} catch(Exception e) {
			throw new WebRequestException(e);
		}
		
		if(response == null) {
			throw new WebRequestException("response null. Possible HTTP error");
		}
		
		String text = new String(response);
		
		JSONObject resultJson;
		Map out = new HashMap();
		try {
			resultJson = new JSONObject(text);
			// On Android getString turns non-string values into text, so nested objects appear in
			// the map as JSON strings.
			for(Iterator it = resultJson.keys(); it.hasNext();) {
				String key = (String)it.next();
				String value = resultJson.getString(key);
				out.put(key, value);
			}
		} catch(JSONException e) {
			throw new WebRequestException(e);
		}
		return out;
	}
	
	public final Map fetchMap(String url) throws WebRequestException {
		
		// An empty URL is rejected before any request is made.
		if(ArrayChecks.isEmpty(url)) {
			throw new IllegalArgumentException("url empty or null");
		}
		
		byte[] response = null;
		try {
            response = ApiClient.getInstance(context).get(url);
		} catch(Exception e) {
			throw new WebRequestException(e);
		}
		
		if(response == null) {
			throw new WebRequestException("response null. Possible HTTP error");
		}
		String text = new String(response);
		
		JSONObject resultJson;
		Map out = new HashMap();
		try {
			resultJson = new JSONObject(text);
			for(Iterator it = resultJson.keys(); it.hasNext();) {
				String key = (String)it.next();
				String value = resultJson.getString(key);
				out.put(key, value);
			}
		} catch(JSONException e) {
			throw new WebRequestException(e);
		}
		return out;
	}
	
}
