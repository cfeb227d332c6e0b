/*
 * Singleton gateway from the app to the assistant API: each public method builds an ApiRequest,
 * sends it through RequestManager and parses the JSON reply with AssistantJsonParser or Assistant.
 * Voice lists and skill product lists are requested with the cache's last-update string, and the
 * raw reply is stored in VoiceCache or SkillsCache after it parses, so a failed request can fall
 * back to the cached copy. The set of available product ids lives in memory and is replaced on
 * each successful isProductAvailable call. Failures reach callers as PurchaseException, null or
 * false, depending on the method.
 */
package com.belvaren.massistant.service.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ParamKey;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.response.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductRepository 
{	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ProductRepository instance;
	
	/**
	 * Holds Long ids; it survives failed refreshes, so isProductAvailable can answer from the last
	 * good server list.
	 */
	private final Set availableProductIds = new HashSet();
	
	private Context context;
	
	private RequestManager apiClient;
	
	private ProductRepository(Context appContext) 
	{
		// Keeps only the application context, so the singleton holds no reference to a
		// shorter-lived caller context.
		context = appContext.getApplicationContext();
		apiClient = RequestManager.getInstance(context);
	}
	
	/**
	 * Only the first call's context is used; later arguments are ignored once the instance exists.
	 */
	public static ProductRepository getInstance(Context appContext) 
	{
		if (instance == null) {
			synchronized (ProductRepository.class) {
				if (instance == null) {
					instance = new ProductRepository(appContext);
				}
			}
		}
		
		return instance;
	}
	
	public void buyProduct(long productId)
			throws PurchaseException 
	{
		ApiRequest req = new ApiRequest(CommandType.BUY_PRODUCT);
		req.setLongAttribute(ParamKey.PRODUCT_ID, productId);
		
		ApiResponse response = null;
		try
		{
			response = apiClient.sendRequest(req);
		}
		catch (ApiRequestException apiex)
		{
			// A ServerErrorException is rethrown with its ApiError attached; any other request
			// failure becomes the cause of a PurchaseException.
			if (apiex instanceof ServerErrorException) {
				ServerErrorException serverEx = (ServerErrorException) apiex;
				throw new PurchaseException("Server returned error", serverEx.getError());
			} 
				
			throw new PurchaseException(apiex);
		}
		
		if (response == null) {
			throw new PurchaseException("Undefined error");
		}
		
		Object[] args = new Object[] { response.toJsonString() };
		
		// The purchase counts as done only when the reply's data object has a long id and an int
		// price.
		if (!AssistantJsonParser.isValidProductJson(response.toJsonString())) {
			throw new PurchaseException("buy: unable to parse response");
		}		
	}
	
	/**
	 * Refreshes the id set from the server on every call, then answers from the set; a null
	 * response returns false without consulting it, and any exception, including malformed JSON,
	 * leaves the previous set in place.
	 */
	public boolean isProductAvailable(long productId)
	{
		boolean available = false;
		
		try 
		{				
			ApiRequest msg = new ApiRequest(CommandType.RETRIEVE_AVAILABLE_PRODUCTS);
			
			ApiResponse response = 
					apiClient.sendRequest(msg);
			
			if (response == null) {
				return false;	
			} 
		
			String result = response.toJsonString();
			Object[] args = new Object[] { result };
			if (result != null) {

				JSONObject jsonResponse = new JSONObject(result);
				JSONArray productIdsJson = jsonResponse.getJSONArray("data");

				// clear the local available product ids and load server's ones
				availableProductIds.clear();
				// Ids are added as Long, matching the boxed productId passed to contains below.
				for (int i = 0; i < productIdsJson.length(); ++i) {
					long item = productIdsJson.getLong(i);
					availableProductIds.add(item);							
				}
			
				args = new Object[] { availableProductIds.toString() };
			}
		} 
		catch (Exception ex) 
		{
			// do nothing and use local available products ids
		}
		
		// try to find purchased product in local list
		available = availableProductIds.contains(productId);
		
		return available;
	}
	
	/**
	 * Reads only the cache: null when there is no cache or its data no longer parses.
	 */
	public java.util.List getVoices()
	{
		if (!hasVoiceCache()) {
			return null;
		}	
		
		java.util.List voices = loadCachedVoices();		
		
		return voices;
	}
	
	/**
	 * Sends the cache's last-update string with the request; a successful reply is parsed, saved
	 * to VoiceCache with the current time, and returned.
	 */
	public List fetchVoices() throws PurchaseException
	{
		String		lastUpdate  = VoiceCache.getInstance(context).getLastUpdate();
		
		String logMessage = "retriveVoices: last last update " + lastUpdate;
		ApiRequest 		msg 		= new ApiRequest(CommandType.RETRIEVE_VOICES);
						msg.setStringAttribute(ParamKey.LAST_UPDATE_TIMESTRING, lastUpdate);
			
		ApiResponse response = null;
		try 
		{
			response = apiClient.sendRequest(msg);
		}
		catch (ApiRequestException apiex)
		{
			java.util.List voices = null;
			
			// On any request failure a parsable cached list is returned instead of the error,
			// including for NOT_MODIFIED.
			if (hasVoiceCache()) {
				voices = loadCachedVoices();
			}
			
			if (voices != null) {
				return voices;
			}
			
			// Reached only when no cached list could be loaded; other server errors become a
			// PurchaseException carrying the ApiError, and non-server failures wrap the exception.
			if (apiex instanceof ServerErrorException) {
				ServerErrorException serverEx = (ServerErrorException) apiex;
				if (serverEx.getError().getCode() == ErrorCode.NOT_MODIFIED
						&& hasVoiceCache()) {
					return loadCachedVoices();
				} else {
					throw new PurchaseException(
							"Server returned error", serverEx.getError());
				}
			}
				
			throw new PurchaseException(apiex);
		}
		
		if (response == null) {
			throw new PurchaseException("Undefined error");
		}
		
		String stringData = response.toJsonString();
		Object[] args = new Object[] { stringData };
		
		try {
			java.util.List result = AssistantJsonParser.parseAssistants(stringData);
			
			args = new Object[] { result.size() };
			
		    long millisecs = Calendar.getInstance().getTimeInMillis();
		    // Formats one timestamp as year-month-day, "T", hours:minutes:seconds, "." and
		    // milliseconds in the default time zone.
		    String updateDate = String.format("%1$tY-%1$tm-%1$tdT%1$tT.%1$tL", millisecs);		    	
			
		    // Saving after a successful parse means a malformed reply never overwrites the cached
		    // copy; a JSONException becomes a PurchaseException.
		    VoiceCache.getInstance(context).save(stringData, updateDate);
		    
			return result;
		} catch (JSONException e) {
			throw new PurchaseException(e);
		}
	}
	
	/**
	 * Returns null when the cache has no data or the stored JSON fails to parse.
	 */
	private java.util.List loadCachedVoices() 
	{
		String Json = VoiceCache.getInstance(context).getVoiceData();
		
		java.util.List voices = null;
		if (Json != null) {
		
			try
			{
				voices = AssistantJsonParser.parseAssistants(Json);
			}
			catch (JSONException e)
			{}
			
		}
		
		return voices;
	}
	
	private boolean hasVoiceCache() {
		return VoiceCache.getInstance(context).hasCache();
	}
	
	/**
	 * Matches by the decimal text of each voice id, so "42" finds id 42 but "042" does not; any
	 * fetch failure, or no match, returns null.
	 */
	public VoiceProduct findVoiceById(String voiceId)
	{		
		Object[] args = new Object[] { voiceId };
		
		java.util.List cachedVoices = null;
				
		try {
			cachedVoices = fetchVoices();
		}
		catch (PurchaseException ex)
		{
			return null;
		}
		
		VoiceProduct voice = null;
		
		for (Object o : cachedVoices) 
		{
			VoiceProduct product = (VoiceProduct)o;			
			if (voiceId.equals(String.valueOf(product.getId())))
			{
				voice = product;
				break;
			}
		}
		
		if (voice == null) {
			args = new Object[] { voiceId };
		}
		
		return voice;		
	}
	
	/**
	 * Returns null when the request fails, the reply is null or it has no "data" array; otherwise
	 * entries that are not objects or raise JSONException in Assistant are skipped.
	 */
	public List getAssistants(String forbiddenAlias) {
		
		List assistants = null;
		
		ApiRequest msg = new ApiRequest(CommandType.RETREIVE_ASSISTANTS);
		ApiResponse response;
		try {
			response = apiClient.sendRequest(msg);
			if (response == null) {
				return assistants;
			}
		} catch (ApiRequestException ex) {			 
			return assistants;
		}
		
		Object[] args = new Object[] { response.toJsonString() };
		
		String responseJson = response.toJsonString();
		
		assistants = new ArrayList();
		
		JSONArray assistantsJson;
		try {
			JSONObject jsonResponse = new JSONObject(responseJson);
			assistantsJson = jsonResponse.getJSONArray("data");
		} catch (JSONException e1) {
			return null;
		}
		
		for (int i = 0; i < assistantsJson.length(); i++) {

			JSONObject assistantJson = null;
			try {
				assistantJson = assistantsJson.getJSONObject(i);
			} catch (JSONException e) {
				args = new Object[] { i };
				continue;
			}

			Assistant assistant = null;
			try {
				// Each Assistant downloads its images during construction; an entry flagged for a
				// missing field throws IllegalArgumentException, which this loop does not catch.
				assistant = new Assistant(assistantJson, context);
				
				// A null or empty forbiddenAlias keeps every assistant; otherwise only an exact,
				// case-sensitive alias match is dropped.
				if (ArrayChecks.isNullOrEmpty(forbiddenAlias) || 
						!forbiddenAlias.equals(assistant.getAlias())) {
					
					assistants.add(assistant);
				}
					
			} catch (JSONException e) {
				args = new Object[] { assistantJson.toString()  };
			}									
		}
		
		return assistants;
	}	
	
	/**
	 * Fetches one assistant's full record by alias; a blank alias is rejected before any request,
	 * and request failures, a null reply or bad JSON all become PurchaseException.
	 */
	public Assistant getAssistantByAlias(String assistantAlias) 
			throws PurchaseException 
	{		
		Object[] args;
		
		args = new Object[] { assistantAlias };
		if (TextUtils.isEmpty(assistantAlias)) {
			throw new IllegalArgumentException("assistantAlias empty or null");
		}
		
		ApiRequest msg = 
			new ApiRequest(CommandType.RETRIEVE_FULL_ASSISTANT_INFO_BY_ALIAS);
		msg.setStringAttribute(ParamKey.PRODUCT_ALIAS, assistantAlias);
		
		Assistant assistant = null;		
		
		ApiResponse response;
		try 
		{
			response = apiClient.sendRequest(msg);
		}
		catch (ApiRequestException ex)
		{
			throw new PurchaseException(ex);
		}
		
		if (response == null) {
			throw new PurchaseException("getAssistantByAlias: web service returned null");
		}
		
		args = new Object[] { response.toJsonString() };		
		
		try 
		{
			// The reply's data object is used directly as the Assistant source, which also
			// downloads its thumbnail and image.
			assistant = new Assistant(response.getDataObject(), context);
		}
		catch (JSONException jsonex) 
		{
			throw new PurchaseException(jsonex);
		}		
		
		return assistant;
	}
	
	/**
	 * Reads preferences for one assistant id; request failure, a null reply or a reply without a
	 * long id becomes PurchaseException, while an empty reply string raises
	 * IllegalArgumentException from the parser instead.
	 */
	public AssistantPrefs getAssistantPreferences(long assistantId)
			throws PurchaseException 
	{		
		ApiRequest msg = 
			new ApiRequest(CommandType.RETRIEVE_ASSISTANT_PREFERENCES);
		msg.setLongAttribute(ParamKey.PRODUCT_ID, assistantId);
		
		AssistantPrefs assistPrefs = null;		
		
		ApiResponse response;
		try 
		{
			response = apiClient.sendRequest(msg);
		}
		catch (ApiRequestException ex)
		{
			throw new PurchaseException(ex);
		}
		
		if (response == null) {
			throw new PurchaseException("getAssistantPreferences: web service returned null");
		}
		
		Object[] args = new Object[] { response.toJsonString() };
		
		String responseStr = response.toJsonString();
		try 
		{
			assistPrefs = AssistantJsonParser.parseAssistantPrefs(responseStr);
		}
		catch (JSONException ex)
		{
			throw new PurchaseException(ex);
		}
		
		return assistPrefs;		
	}
	
	public void saveAssistantPreferences(AssistantPrefs assistPrefs) 
			throws PurchaseException
	{
		if (assistPrefs == null) {
			throw new IllegalArgumentException("assistPrefs can't be null");
		}
		
		Object[] args = new Object[] { assistPrefs.toString() };
		
		JSONObject objData = new JSONObject();
		try
		{
			objData.put("id", assistPrefs.getId());
			// org.json's put removes the key when the value is null, so a null name is omitted
			// from the body.
			objData.put("name", assistPrefs.getName());
		}
		catch (JSONException ex)
		{
			throw new PurchaseException(ex);
		}
		
		// The body is the JSON text encoded with the platform default charset.
		ApiRequest msg = new ApiRequest(
				CommandType.UPDATE_ASSISTANT_PREFERENCES, 
				objData.toString().getBytes());
		
		ApiResponse response;
		try 
		{
			response = apiClient.sendRequest(msg);
		} 
		catch (ApiRequestException ex) 
		{
			throw new PurchaseException(ex);
		}
		
		if (response == null) {
			throw new PurchaseException("getAssistantPreferences: web service returned null");
		}
		
		args = new Object[] { response.toJsonString() };
		
		String responseStr = response.toJsonString();
		try 
		{
			// The reply is parsed only to confirm it holds a long id; the parsed result is
			// discarded.
			AssistantJsonParser.parseAssistantPrefs(responseStr);
		}
		catch (JSONException ex)
		{
			throw new PurchaseException(ex);
		}
	}	
	
	/**
	 * Same flow as fetchVoices, but against SkillsCache and parsed into Product items with
	 * parseProducts.
	 */
	private java.util.List fetchSkillProducts() throws PurchaseException
	{
		String		lastUpdate  = SkillsCache.getInstance(context).getLastUpdate();
		
		String logMessage = "retrieveSkillProducts: last last update " + lastUpdate;
		ApiRequest 		msg 		= new ApiRequest(CommandType.RETRIEVE_SKILL_PRODUCTS);
						msg.setStringAttribute(ParamKey.LAST_UPDATE_TIMESTRING, lastUpdate);
			
		ApiResponse response = null;
		try 
		{
			response = apiClient.sendRequest(msg);
		}
		catch (ApiRequestException apiex)
		{
			java.util.List voices = null;
			
			if (SkillsCache.getInstance(context).hasCache()) {
				voices = loadCachedSkillProducts();
			}
			
			if (voices != null) {
				return voices;
			}
			
			if (apiex instanceof ServerErrorException) {
				ServerErrorException serverEx = (ServerErrorException) apiex;
				if (serverEx.getError().getCode() == ErrorCode.NOT_MODIFIED
						&& SkillsCache.getInstance(context).hasCache()) {
					return loadCachedSkillProducts();
				} else {
					throw new PurchaseException(
							"Server returned error", serverEx.getError());
				}
			}
				
			throw new PurchaseException(apiex);
		}
		
		if (response == null) {
			throw new PurchaseException("Undefined error");
		}
		
		String stringData = response.toJsonString();
		Object[] args = new Object[] { stringData };
		
		try {
			java.util.List result = AssistantJsonParser.parseProducts(stringData);
			
			args = new Object[] { result.size() };
			
		    long millisecs = Calendar.getInstance().getTimeInMillis();
		    String updateDate = String.format("%1$tY-%1$tm-%1$tdT%1$tT.%1$tL", millisecs);		    	
			
		    SkillsCache.getInstance(context).save(stringData, updateDate);
		    
			return result;
		} catch (JSONException e) {
			throw new PurchaseException(e);
		}
	}
	
	private java.util.List loadCachedSkillProducts() 
	{
		// Skill product JSON is read through SkillsCache.getVoiceData; null data or a parse
		// failure yields null.
		String Json = SkillsCache.getInstance(context).getVoiceData();
		
		java.util.List voices = null;
		if (Json != null) {
		
			try
			{
				voices = AssistantJsonParser.parseProducts(Json);
			}
			catch (JSONException e)
			{}
			
		}
		
		return voices;
	}
	
	public Product getProductByAlias(String productAlias)
			throws PurchaseException
	{		
		Object[] args = new Object[] { productAlias };
		
		List cachedSkills = null;
				
		try {
			// A fetch failure is wrapped again, so any ApiError sits on the cause rather than on
			// the thrown exception.
			cachedSkills = fetchSkillProducts();
		}
		catch (PurchaseException ex)
		{
			throw new PurchaseException(ex);
		}

		
		Product product = null;
		
		// Alias comparison is exact and case-sensitive; no match returns null.
		for (Object o : cachedSkills.toArray()) 
		{
			Product cp = (Product)o;			
			if (cp.getAlias().equals(productAlias))
			{
				product = cp;
				break;
			}
		}
		
		return product;			
	}
}
