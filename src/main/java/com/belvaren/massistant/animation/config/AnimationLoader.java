package com.belvaren.massistant.animation.config;

import android.content.Context;

import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles specification issues.
 *
 */
public class AnimationLoader
{
	/** An application log tag. */
	private static final String TAG = AnimationLoader.class.getSimpleName();


	/**
	 * Fetches the specs of specified animations from a remote server. The
	 * request contains both type and version of each animation.
	 *
	 * @param context
	 *            A context.
	 * @param request
	 *            A formed request.
	 *
	 * @return The spec of each animation or null if an error occurred.
	 *
	 * @throws ApiRequestException
	 *             if request fails.
	 */
	public static AnimationResult fetchAnimations(Context context, AnimationRequest request) throws ApiRequestException
	{
		// The command stays null if building fails, so the caller gets a null result instead of a
		// JSONException.
		JSONObject jsonObj = null;

		try
		{
			// Make JSON CMD.
			jsonObj = new JSONObject();
			jsonObj.put("configId", request.getConfigId());

			// Process animations.
			final List<AnimationInfo> infos = request.getAnimations();
			JSONArray animInfos = new JSONArray();

			// Entries go at consecutive indexes, so the array keeps the request's order; an empty
			// list still sends an empty "animations" array.
			int index = 0;
			for (AnimationInfo inf : infos)
			{
				JSONObject animInfo = new JSONObject();
				animInfo.put("type", inf.getType());
				animInfo.put("versionCode", inf.getVersionCode());
				animInfos.put(index++, animInfo);
			}

			jsonObj.put("animations", animInfos);

			// Process resources (if any).
			if (request.getResource() != null)
			{
				// Without a resource version, the "resource" key is left out of the command
				// entirely.
				ResourceVersion version = request.getResource();
				JSONObject resObj = new JSONObject();
				resObj.put("versionCode", version.getVersionCode());

				jsonObj.put("resource", resObj);
			}
		}
		catch (JSONException e)
		{
			// The request command can't be made.
			jsonObj = null;
		}

		// Do the request.
		return jsonObj == null ? null : requestAnimations(context, jsonObj);
	}


	/**
	 * Requests animation specs.
	 *
	 * @param context
	 *            A context.
	 * @param request
	 *            A formed request.
	 *
	 * @return The spec of each animation or null if an error occurred.
	 *
	 * @throws ApiRequestException
	 *             if request fails.
	 */
	private static AnimationResult requestAnimations(Context context, JSONObject request) throws ApiRequestException
	{
		// Send a request for animations.
		ApiRequest message = new ApiRequest(CommandType.RETRIEVE_ANIMATIONS, request.toString().getBytes());

		// A null response or body gives a null result; ApiRequestException from sendRequest reaches the
		// caller unchanged.
		ApiResponse response = RequestManager.getInstance(context).sendRequest(message);
		byte[] jsonBytes = response == null ? null : response.toJsonBytes();

		if (jsonBytes != null)
		{
			try
			{
				final List<AnimationPackage> packages = new ArrayList<AnimationPackage>();
				String jsonString = new String(jsonBytes);

				// Expected shape: {"data": {"animations": [...], "resource": {...}}}. A missing
				// required key in any animation throws, and the whole result becomes null, not
				// just that entry.
				final JSONObject results = new JSONObject(jsonString).getJSONObject("data");
				final JSONArray animationsList = results.getJSONArray("animations");

				// Reads specs for all animations.
				final int animNum = animationsList.length();

				for (int i = 0; i < animNum; i++)
				{
					// Every animation must carry "type", "versionCode", "size", "url" and "lists".
					final JSONObject animation = animationsList.getJSONObject(i);
					final String animationType = animation.getString("type");
					final String versionCode = animation.getString("versionCode");
					final int size = animation.getInt("size");
					final String url = animation.getString("url");

					final List<AnimationListItem> animationItems = new ArrayList<AnimationListItem>();

					// The lists are parsed from their string form.
					final JSONArray items = new JSONArray(animation.getString("lists"));
					final int itemsNum = items.length();

					for (int z = 0; z < itemsNum; z++)
					{
						final JSONObject item = items.getJSONObject(z);
						final String name = item.getString("name");
						final int count = item.getInt("count");
						animationItems.add(new AnimationListItem(name, count));
					}

					packages.add(new AnimationPackage(animationType, versionCode, size, url, animationItems));
				}

				ResourceSpec resSpec = null;

				// The resource spec is optional.
				if (results.has("resource") && !results.isNull("resource"))
				{
					// An absent key and a JSON null both leave resSpec null, but a present
					// resource missing any field fails the whole parse.
					JSONObject res = results.getJSONObject("resource");
					String resVersion = res.getString("versionCode");
					String resUrl = res.getString("url");
					int resSize = res.getInt("size");

					// The constructor takes size, url, version, which is not the order they are
					// read in.
					resSpec = new ResourceSpec(resSize, resUrl, resVersion);
				}

				return new AnimationResult(packages, resSpec);
			}
			catch (JSONException e)
			{
				// The response can't be parsed.
			}
		}

		return null;
	}
}
