/*
 * Static helpers turn server response strings into models: parseDataObject or parseDataArray from
 * ResponseParser extracts the payload, and each element becomes an AssistantPrefs, Product or
 * VoiceProduct. An instance also builds a request Bundle from its page and count fields.
 */
package com.belvaren.massistant.service.assistant;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvaren.massistant.response.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssistantJsonParser extends ResponseParser
{
	private int page = 1;
	private int count = 500;
	
	/**
	 * True only when the data object holds an id readable as long and a price readable as int; any
	 * JSONException gives false.
	 */
	public static boolean isValidProductJson(String stringData)
	{
		boolean isValid = false;
		try
		{
			JSONObject objData = parseDataObject(stringData);
			objData.getLong("id");
			objData.getInt("price");
			
			isValid = true;
		}
		catch (JSONException jsonex)
		{}
		
		return isValid;
	}
	
	public static AssistantPrefs parseAssistantPrefs(String stringData) 
			throws JSONException
	{
		AssistantPrefs result = null;
		
		// Null or empty input is rejected before parsing.
		if (TextUtils.isEmpty(stringData)) {
			throw new IllegalArgumentException("stringData can't be empty");
		}
		
		Object[] args = new Object[] { stringData.length() };
		
		JSONObject objData = parseDataObject(stringData);
		
		long id = objData.getLong("id");
		// isNull is true for both a missing key and JSON null, so either yields a null name.
		String name = !objData.isNull("name")
				? objData.getString("name") : null;
		
		result = new AssistantPrefs(id, name);
		
		return result;
	}
	
	public static List parseProducts(String stringData) 
			throws JSONException
	{
		if (TextUtils.isEmpty(stringData)) {
			throw new IllegalArgumentException("stringData can't be empty");
		}
		
		Object[] args = new Object[] { stringData.length() };
		 
		JSONArray dataArr = parseDataArray(stringData);
			
		List result = 
			new ArrayList(dataArr.length());
		for (int i = 0; i < dataArr.length(); ++i)
		{
			JSONObject objData = dataArr.getJSONObject(i);
			
			long 	id = objData.getLong("id");							
			// Entries whose alias is missing or null are skipped, so the list can be shorter than
			// the array.
			if (objData.isNull("alias")) {
				args = new Object[] { id };
			} else {
				String alias = objData.getString("alias");
				// A price that cannot be read as int throws JSONException and aborts the whole
				// parse.
				int price = objData.getInt("price");
				
				Product product = 
					new Product(id, price, alias);
				result.add(product);
			}					
		}
		
		return result;
	}
	
	public static List parseAssistants(String stringData) 
			throws JSONException
	{
		if (TextUtils.isEmpty(stringData)) {
			throw new IllegalArgumentException("stringData can't be empty");
		}
		
		Object[] args = new Object[] { stringData.length() };
		 
		JSONArray dataArr = parseDataArray(stringData);
			
		List result = 
			new ArrayList(dataArr.length());
		for (int i = 0; i < dataArr.length(); ++i)
		{
			JSONObject objData = dataArr.getJSONObject(i);	
			
			long 	id = objData.getLong("id");
			if (objData.isNull("alias")) {
				args = new Object[] { id };
			} else {
				String alias = objData.getString("alias");
				String title = objData.getString("title");
				// Numeric fields such as size and price are taken as strings here; getString
				// converts numbers to text.
				String size = objData.getString("size");
				String price = objData.getString("price");
				String downloadUrl = objData.getString("downloadUrl");
				String description = objData.getString("desc");
				String previewUrl = objData.getString("previewUrl");
				
				VoiceProduct voiceProduct = new VoiceProduct(
						id, 
						alias, 
						title, 
						size, 
						price, 
						previewUrl, 
						description, 
						downloadUrl);
				
				result.add(voiceProduct);			
			}						
		}
		
		return result;
	}

	public Bundle buildRequestBundle() 
	{
		Bundle params = new Bundle();
        params.putString("method", "friends.get");
        params.putString("page", String.valueOf(page));
        params.putString("count", String.valueOf(count));
		return params;
	}
	
}
