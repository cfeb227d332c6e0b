/*
 * Builds an assistant model from a server JSON object, rejecting objects that
 * JsonUtils.findMissingField flags, downloading the thumbnail and image to local paths, and then
 * exposing the values through getters and a name-based getProperty lookup.
 */
package com.belvaren.massistant.service.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Assistant 
	implements Priceable, Serializable  
{
	private final String alias;
	private final long id;
	private final String title;
	private final int size;
	private final int price;
	private String thumbnailPath = null;
	private String imagePath = null;
	private final String shortDescription;
	private final String fullDescriptionForKnown;
	private final String fullDescriptionForUnknown;
	private long configId;
	private String extraText;
	
	public Assistant(JSONObject objData, Context context) 
			throws JSONException
	{
		// A non-empty name returned here is reported in an IllegalArgumentException;
		// assistantConfigId is not in this list, so its absence shows up later as a JSONException
		// from getLong.
		String missedField = JsonUtils.findMissingField(
				objData, 
				"id", 
				"title", 
				"image",
				"thumbnail",
				"price", 
				"size",
				"desc",
				"descForKnown",
				"descForUnknown",
				"extraText",
				"alias");
		
		if (!TextUtils.isEmpty(missedField)) {
			throw new IllegalArgumentException(
					"Can't init assistant with empty field '" + missedField + "'");
		}		
		
		id = objData.getLong("id"); 
		title = objData.getString("title");
		size = objData.getInt("size");
		price = objData.getInt("price");
		
		// Download or lookup failures are printed and swallowed, leaving thumbnailPath null; the
		// image block below does the same for imagePath.
		try {
			
			String thumbnailUrl = objData.getString("thumbnail");
			
			thumbnailPath = Downloader.downloadImage(thumbnailUrl, context);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			
			String imageUrl = objData.getString("image");
			
			imagePath = Downloader.downloadImage(imageUrl, context);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
		shortDescription = objData.getString("desc");
		fullDescriptionForKnown = objData.getString("descForKnown");
		fullDescriptionForUnknown = objData.getString("descForUnknown");
		alias = objData.getString("alias");
		configId = objData.getLong("assistantConfigId");
		extraText = objData.getString("extraText");
	}
				
	public String getThumbnailPath() {
		return thumbnailPath; 
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
	@Override
	public long getId() {
		return id;
	}
	
	@Override
	public int getPrice() {
		return price;
	}
	
	/**
	 * Names match case-insensitively and numbers come back boxed; an unknown name gives null.
	 */
	public Object getProperty(String name, boolean isBought) {
		
		Object result = null;
		
		if ("alias".equalsIgnoreCase(name)) { 
			result = alias;
		} else if("extraText".equalsIgnoreCase(name)) {
			result = extraText;
		} else if("imagePath".equalsIgnoreCase(name)) {
			result = imagePath;
		} else if("thumbnail".equalsIgnoreCase(name)) {
			result = thumbnailPath;
		} else if("id".equalsIgnoreCase(name)) {
			result = id;
		} else if("shortDescription".equalsIgnoreCase(name)) {
			result = shortDescription;
		} else if("fileSize".equalsIgnoreCase(name)) { 
			result = size;
		} else if("name".equalsIgnoreCase(name)) {
			result = title;
		} else if("price".equalsIgnoreCase(name)) {
			result = price;
		} 
			
		// Example: getProperty("FULLDESCRIPTION", false) falls through every earlier branch and
		// returns the descForUnknown text.
		if (result == null) {
			if("fullDescription".equalsIgnoreCase(name)) {
				if (isBought) {
					result = fullDescriptionForKnown;
				} else {
					result = fullDescriptionForUnknown;
				}				
			}
		}
		
		return result;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public long getConfigId() {
		return configId;
	}
}
