/*
 * Connects the assistant to VK. It logs in through a UI-thread dialog, keeps the session in
 * SocialPreferences under vk* keys, loads the user's profile, posts text, links and photos to the
 * wall, and turns friends' birthdays into calendar events. Steps that need the user (login,
 * captcha) post a Runnable to the activity's UI thread and then block the calling thread on lock
 * until a listener or notifyLoginLock wakes it, so those paths must run off the UI thread. API
 * results become integer codes: 0 success, -1 generic failure, 5 login required, others as the API
 * reports. On code 5, sendMessage and loadFriends restore the session from cookies and retry once.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.api.GeocodeApi;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;
import com.belvaren.auth.AuthSession;
import com.belvaren.vk.VkApi;
import com.belvaren.vk.VkCredentials;
import com.belvaren.vk.VkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkontakteService extends BaseSocialNetwork implements RawResourceIds {
	/**
	 * Callback passed to the most recent login call.
	 */
	ActionCallback callback;
	public static final String TAG = VkontakteService.class.getSimpleName();
	public static final String NETWORK_NAME = SocialNetwork.VKONTAKTE.toString();
	/**
	 * Monitor shared by login, notifyLoginLock, checkApiError and CaptchaResultListener; a
	 * background thread parks here until the UI side calls notifyAll.
	 */
	final Object lock;
	/**
	 * Package-visible so the UI-thread runnables authorize and show captchas with the same client;
	 * postWall, uploadPhoto and fetchFriends set its credentials before each call.
	 */
	final VkApi api;
	/**
	 * A single instance reused by getAccount and updateProfile, so every caller of getAccount
	 * receives the same object.
	 */
	private final UserProfile profile;
	private SocialPreferences prefs;

	public VkontakteService(MAssistantService service) {
		super(service);
		new SimpleDateFormat("dd.MM.yyyy");
		new SimpleDateFormat("dd.MM");
		lock = new Object();
		api = new VkApi("YOUR_VK_APP_ID");
		profile = new UserProfile();
		profile.setNetwork(SocialNetwork.VKONTAKTE);
		profile.setLabelRes(R.string.sn_vkontakte);
		prefs = SocialPreferences.getInstance(service);
	}

	/**
	 * Blocks the calling thread on lock until it is notified; the login UI is posted to the UI
	 * thread only when activity is a Main. When finish is TRUE, the two VK cookies are joined as
	 * "api; login" and stored for loginWithCookies, or the key is cleared when both are empty. A
	 * null finish returns false.
	 */
	@Override
	public final Boolean login(Activity activity, ActionCallback callback) {
		this.callback = callback;
		LoginCallback loginCallback = new LoginCallback(this);
		synchronized (lock) {
			if (activity instanceof Main) {
				activity.runOnUiThread(new LoginRunnable(this, activity, loginCallback));
			}
			// An interrupt ends the wait silently, and the result is then read from whatever
			// loginCallback holds.
			try {
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
		if (loginCallback.finish == Boolean.TRUE) {
			CookieManager cookieManager = CookieManager.getInstance();
			String apiCookie = cookieManager.getCookie("api.vkontakte.ru");
			String loginCookie = cookieManager.getCookie("login.vk.com");
			if (!TextUtils.isEmpty(apiCookie) || !TextUtils.isEmpty(loginCookie)) {
				String cookies = apiCookie + "; " + loginCookie;
				prefs.putValue("vkCookies", cookies);
			} else {
				prefs.putValue("vkCookies", null);
			}
		}
		return loginCallback.finish != null ? loginCallback.finish.booleanValue() : false;
	}

	/**
	 * Rebuilds credentials from preferences. Returns null when isAnyEmpty reports the user id or
	 * token empty, and uses expiry 0 when vkExpire is missing or not a number (Long.parseLong
	 * throws NumberFormatException for null too).
	 */
	private VkCredentials getCredentials() {
		String id = prefs.getValue("vkUserId");
		String token = prefs.getValue("vkAccessToken");
		if (ArrayChecks.isAnyEmpty(new String[] { id, token })) {
			return null;
		}
		long expires = 0;
		String storedExpire = prefs.getValue("vkExpire");
		try {
			expires = Long.parseLong(storedExpire);
		} catch (NumberFormatException e) {
		}
		VkCredentials credentials = new VkCredentials(id, token, expires);
		return credentials;
	}

	/**
	 * Stores the session with expires-in 0, so vkExpire is written as "0", then points api at the
	 * new credentials.
	 */
	final void saveSession(AuthSession session) {
		VkCredentials credentials = new VkCredentials(session.getUserId(), session.getToken(), 0);
		saveCredentials(credentials);
		api.setCredentials(credentials);
	}

	/**
	 * Wakes the thread parked in login, or any other waiter on lock.
	 */
	final void notifyLoginLock() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Turns the relative expires-in into an absolute time by adding currentTimeMillis: 3600000 is
	 * stored as now plus 3600000, while 0 or less is stored as "0".
	 */
	private void saveCredentials(VkCredentials credentials) {
		prefs.putValue("vkUserId", credentials.getUserId());
		long expires = 0;
		if (credentials.getExpiresIn() > 0) {
			expires = System.currentTimeMillis() + credentials.getExpiresIn();
		}
		prefs.putValue("vkExpire", Long.toString(expires));
		prefs.putValue("vkAccessToken", credentials.getAccessToken());
	}

	/**
	 * True when a token is stored, and also when there is no token but vkName is non-null, so a
	 * saved profile name alone counts as logged in.
	 */
	@Override
	public final Boolean isLoggedIn() {
		String token = prefs.getValue("vkAccessToken");
		if (TextUtils.isEmpty(token) && prefs.getValue("vkName") != null) {
			return true;
		}
		return !TextUtils.isEmpty(token);
	}

	/**
	 * Clears every vk* preference, cookies included, so a later loginWithCookies has to read
	 * cookies from the CookieManager.
	 */
	@Override
	public final void logout() {
		prefs.putValue("vkUserId", null);
		prefs.putValue("vkAccessToken", null);
		prefs.putValue("vkExpire", null);
		prefs.putValue("vkName", null);
		prefs.putValue("vkCity", null);
		prefs.putValue("vkCountry", null);
		prefs.putValue("vkGender", null);
		prefs.putValue("vkBirthday", null);
		prefs.putValue("vkCookies", null);
		deleteProfile();
		api.clearSession();
	}

	/**
	 * Returns null only when token and name are both empty; otherwise refreshes the shared profile
	 * from preferences, using the first name as nickname too.
	 */
	@Override
	public final UserProfile getAccount() {
		String token = prefs.getValue("vkAccessToken");
		String name = prefs.getValue("vkName");
		if (TextUtils.isEmpty(token) && TextUtils.isEmpty(name)) {
			return null;
		}
		String gender = prefs.getValue("vkGender");
		String birthday = prefs.getValue("vkBirthday");
		String city = prefs.getValue("vkCity");
		String country = prefs.getValue("vkCountry");
		profile.setName(name);
		profile.setGender(gender);
		profile.setBirthday(birthday);
		profile.setCity(city);
		profile.setCountry(country);
		profile.setNickname(name);
		return profile;
	}

	/**
	 * Restores a session from cookies, using the stored vkCookies first and otherwise the live
	 * CookieManager cookies for the two VK hosts. On success the credentials are persisted and
	 * true is returned, which is what lets sendMessage and loadFriends retry.
	 */
	private Boolean loginWithCookies() {
		String cookies = prefs.getValue("vkCookies");
		if (TextUtils.isEmpty(cookies)) {
			CookieSyncManager.createInstance(service);
			CookieManager cookieManager = CookieManager.getInstance();
			cookies = cookieManager.getCookie("api.vkontakte.ru") + "; " + cookieManager.getCookie("login.vk.com");
		}
		VkCredentials credentials = api.restoreSession(cookies);
		if (credentials != null) {
			saveCredentials(credentials);
			return true;
		}
		return false;
	}

	@Override
	public final String getName() {
		return NETWORK_NAME;
	}

	/**
	 * Fetches the user's profile with getProfiles and stores each readable field under its vk*
	 * key. Returns false when the call gives null or the response array has no first element. A
	 * field that is missing or fails to parse is skipped and keeps its stored value. VkException
	 * from this call or from the place lookups propagates to the caller.
	 */
	final boolean loadProfile() throws VkException {
		Bundle params = new Bundle();
		params.putString("uids", prefs.getValue("vkUserId"));
		params.putString("fields", "first_name,sex,bdate,city,country");
		String data = api.callMethod("getProfiles", params);
		if (data == null) {
			return false;
		}
		try {
			JSONObject response = new JSONObject(data);
			JSONArray responseArr = response.getJSONArray("response");
			JSONObject profile = responseArr.getJSONObject(0);
			if (profile.has("sex")) {
				try {
					String gender = profile.getString("sex");
					// VK sex codes: 0 is stored as unset, 1 and 2 become "0" and "1"
					if (gender.equals("0"))
						gender = null;
					else if (gender.equals("1"))
						gender = "0";
					else if (gender.equals("2"))
						gender = "1";
					prefs.putValue("vkGender", gender);
				} catch (JSONException e1) {
				}
			}
			try {
				String name = profile.getString("first_name");
				prefs.putValue("vkName", name);
			} catch (JSONException e2) {
			}
			try {
				String city = profile.getString("city");
				// The profile holds a city id; a second API call turns it into a name, which is
				// stored only when non-empty.
				city = getCityName(city);
				if (!TextUtils.isEmpty(city))
					prefs.putValue("vkCity", city);
			} catch (JSONException e3) {
			}
			try {
				String country = profile.getString("country");
				// Same id-to-name lookup as for the city.
				country = getCountryName(country);
				if (!TextUtils.isEmpty(country))
					prefs.putValue("vkCountry", country);
			} catch (JSONException e4) {
			}
			try {
				String birthday = profile.getString("bdate");
				// Stored as epoch-millisecond text, and only when parseCalendar returns a calendar
				// for the dd.MM.yyyy pattern.
				Calendar bdate = DateUtils.parseCalendar(birthday, "dd.MM.yyyy");
				if (bdate != null) {
					prefs.putValue("vkBirthday", Long.toString(bdate.getTimeInMillis()));
				}
			} catch (JSONException e1) {
			}
			return true;
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Returns the first city's name, or null when the call gives null, the array is empty or the
	 * JSON lacks the fields.
	 */
	private String getCityName(String cityId) throws VkException {
		Bundle params = new Bundle();
		params.putString("cids", cityId);
		String data = api.callMethod("places.getCityById", params);
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONArray cities = json.getJSONArray("response");
			if (cities.length() == 0)
				return null;
			return cities.getJSONObject(0).getString("name");
		} catch (JSONException e) {
		}
		return null;
	}

	private String getCountryName(String countryId) throws VkException {
		Bundle params = new Bundle();
		params.putString("cids", countryId);
		String data = api.callMethod("places.getCountryById", params);
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONArray countries = json.getJSONArray("response");
			if (countries.length() == 0)
				return null;
			return countries.getJSONObject(0).getString("name");
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Posts once with stored credentials. If the result is 5 and cookies restore the session, it
	 * reloads credentials and posts exactly once more. For example, 5 then 0 returns true. A 5
	 * with a failed cookie login, or any other nonzero code, goes to reportError and returns
	 * false.
	 */
	@Override
	public final Boolean sendMessage(ContentItem item, Activity activity) {
		if (item == null) {
			return false;
		}
		VkCredentials credentials = getCredentials();
		int errorCode = postByType(activity, credentials, item);
		// The body runs at most once, so there is never more than one retry.
		for (int i = 0; i < 1; i++) {
			if (errorCode == 5 && loginWithCookies()) {
				credentials = getCredentials();
				errorCode = postByType(activity, credentials, item);
			} else
				break;
		}
		if (errorCode != 0) {
			reportError(errorCode);
			return false;
		}
		return true;
	}

	/**
	 * TEXT posts the message only, VIDEO and LINK attach the item's link, and IMAGE uploads the
	 * photo first; any other type returns -1 without a call.
	 */
	private int postByType(Activity activity, VkCredentials credentials, ContentItem item) {
		int errorCode = -1;
		switch (item.getType()) {
		case TEXT: {
			errorCode = postWall(activity, credentials, item.getText(), null);
			break;
		}
		case VIDEO:
		case LINK: {
			errorCode = postWall(activity, credentials, item.getText(), item.getLink());
			break;
		}
		case IMAGE: {
			errorCode = uploadPhoto(activity, credentials, item);
			break;
		}
		default:
			break;
		}
		return errorCode;
	}

	/**
	 * Photo post in steps: get a wall upload URL, download the image from the item's link, POST it
	 * as multipart, save it with photos.saveWallPhoto, then post to the wall with the saved id as
	 * attachment. Missing data or unparsable JSON yields -1. An ApiException yields its code, and
	 * a VkException yields 5 so the caller's cookie retry applies.
	 */
	private int uploadPhoto(Activity activity, VkCredentials credentials, ContentItem item) {
		int errorCode = -1;
		api.setCredentials(credentials);
		try {
			String uploadUrl = getWallUploadUrl(activity);
			byte[] imageBytes;
			try {
				imageBytes = GeocodeApi.loadBytes(item.getLink());
				if (imageBytes == null)
					return errorCode;
			} catch (IOException e) {
				return errorCode;
			}
			String uploadResponse = postMultipart(uploadUrl, imageBytes);
			if (uploadResponse == null)
				return errorCode;
			Bundle bundle = new Bundle();
			try {
				JSONObject json = new JSONObject(uploadResponse);
				// The three upload fields pass unchanged into photos.saveWallPhoto.
				bundle.putString("photo", json.getString("photo"));
				bundle.putString("hash", json.getString("hash"));
				bundle.putString("server", json.getString("server"));
			} catch (JSONException e1) {
				return errorCode;
			}
			String wallResponse = api.callMethod("photos.saveWallPhoto", bundle);
			String photoId;
			try {
				JSONObject json = new JSONObject(wallResponse);
				photoId = json.getJSONArray("response").getJSONObject(0).getString("id");
			} catch (JSONException e) {
				return errorCode;
			}
			errorCode = postWall(activity, credentials, item.getText(), photoId);
		} catch (ApiException e) {
			errorCode = e.getErrorCode();
		} catch (VkException e) {
			errorCode = 5;
		}
		return errorCode;
	}

	/**
	 * Sends the bytes as one JPEG part named "photo" and returns the response body; any exception
	 * gives null. The finally block shuts down this call's own client on both paths.
	 */
	private static String postMultipart(String url, byte[] photo) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("photo", new ByteArrayBody(photo, "image/jpeg", "image.jpg"));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			HttpEntity responseEntity = response.getEntity();
			InputStream content = responseEntity.getContent();
			String result = readStream(content);
			return result;
		} catch (Exception e) {
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the whole stream line by line, ending each line with "\n", so "a\r\nb" becomes
	 * "a\nb\n". A read error stops early and keeps what was read; the stream is closed either way.
	 */
	static private String readStream(InputStream in) {
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		return sb.toString();
	}

	/**
	 * Returns response.upload_url. It throws ApiException 5 when the call throws, the
	 * checkApiError code (which may involve a captcha) when that code is nonzero, or -1 for
	 * unparsable JSON.
	 */
	private String getWallUploadUrl(Activity activity) throws ApiException {
		Bundle params = new Bundle();
		String response;
		try {
			response = api.callMethod("photos.getWallUploadServer", params);
		} catch (VkException e) {
			throw new ApiException(5);
		}
		int errorCode = checkApiError(response, activity, "photos.getWallUploadServer", params);
		if (errorCode != 0) {
			throw new ApiException(errorCode);
		}
		try {
			JSONObject json = new JSONObject(response);
			String uploadUrl = json.getJSONObject("response").getString("upload_url");
			return uploadUrl;
		} catch (JSONException e) {
			// unparsable response is reported as a generic error below
		}
		throw new ApiException(-1);
	}

	/**
	 * Adds message and attachment only when non-empty and returns the checkApiError code; a null
	 * response gives -1 and a VkException gives 5.
	 */
	private int postWall(Activity activity, VkCredentials credentials, String text, String attachment) {
		api.setCredentials(credentials);
		Bundle params = new Bundle();
		if (!ArrayChecks.isEmpty(text)) {
			params.putString("message", text);
		}
		if (!ArrayChecks.isEmpty(attachment)) {
			params.putString("attachment", attachment);
		}
		try {
			final String wallResponse = api.callMethod("wall.post", params);
			if (wallResponse == null) {
				return -1;
			}
			return checkApiError(wallResponse, activity, "wall.post", params);
		} catch (VkException e1) {
			return 5;
		}
	}

	/**
	 * Returns 0 when the response has no error object, -1 when it isn't JSON or lacks error_code
	 * or error_msg, and otherwise error_code. Code 14 instead shows a captcha on the UI thread and
	 * blocks on lock until the listener sets its result. It then returns 0 after success, -1 after
	 * cancel, or -1 if woken with no result.
	 */
	private int checkApiError(String response, Activity activity, String method, Bundle params) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error")) {
				JSONObject jError = json.getJSONObject("error");
				int errorCode = jError.getInt("error_code");
				jError.getString("error_msg");
				if (errorCode == 14) {//captcha
					String sid = jError.getString("captcha_sid");
					String imageUrl = jError.getString("captcha_img");
					CaptchaResultListener listener = new CaptchaResultListener(this);
					// The runnable is posted while this thread holds lock; the listener's
					// notifyAll needs the same monitor, so it can only run once wait has released
					// it.
					synchronized (lock) {
						activity.runOnUiThread(new CaptchaRunnable(this, activity, method, params, imageUrl, sid, listener));
						try {
							lock.wait();
						} catch (InterruptedException e) {
						}
					}
					if (listener.result == null)
						return -1;
					return listener.result;
				}
				return errorCode;
			}
		} catch (JSONException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Saves one last-error code: "vkpermissions" for 7, 214 and 10007, "vklogin" for 5, and
	 * "nointernet" for other nonzero codes only when offline. For example, -1 while online records
	 * nothing, and nothing is saved when there is no "errors" service.
	 */
	private void reportError(int errorCode) {
		ErrorService errorService = (ErrorService) service.findService("errors");
		if (errorService == null) {
			// nothing to report to
		} else if (errorCode == 7 || errorCode == 214
				|| errorCode == 10007) {// permission errors
			errorService.saveLastCode("vkpermissions");
		} else if (errorCode == 5) {// login required
			errorService.saveLastCode("vklogin");
		} else if (errorCode != 0) {
			if (!ArrayChecks.isOnline(service)) {
				errorService.saveLastCode("nointernet");
			}
		}
	}

	/**
	 * Calls friends.get for the credentials' user, asking for uid, names, bdate and domain, and
	 * returns the response array. Null credentials throw code 5 so loadFriends can try the cookie
	 * login. An API error throws its error_code, and an empty body, unparsable JSON or a body with
	 * neither key throws -1.
	 */
	private JSONArray fetchFriends(VkCredentials credentials) throws ApiException {
		if (credentials == null)
			throw new ApiException(5, "null credentials");
		api.setCredentials(credentials);
		Bundle params = new Bundle();
		params.putString("uid", credentials.getUserId());
		params.putString("fields", ArrayChecks.join(",", "uid", "first_name", "last_name", "bdate", "domain"));
		JSONArray friends = null;
		try {
			String response = api.callMethod("friends.get", params);
			if (TextUtils.isEmpty(response))
				throw new ApiException(-1, "Can't get friends list");
			JSONObject json = new JSONObject(response);
			if (json.has("response")) {
				friends = json.getJSONArray("response");
			} else if (json.has("error")) {
				JSONObject jError = json.getJSONObject("error");
				int errorCode = jError.getInt("error_code");
				jError.getString("error_msg");
				throw new ApiException(errorCode, "Can't get friends list");
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
		}
		if (friends == null) {
			throw new ApiException(-1, "Can't get friends list");
		}
		return friends;
	}

	/**
	 * Returns friends' birthday events, or null when loading failed.
	 */
	@Override
	public final List getEvents() {
		VkCredentials credentials = getCredentials();
		JSONArray friends = loadFriends(credentials);
		return friends == null ? null : parseFriends(friends);
	}

	/**
	 * Same single cookie retry on code 5 as sendMessage. A failure is recorded as an "events"
	 * error for permission and login codes and also through reportError, and then null is
	 * returned.
	 */
	private JSONArray loadFriends(VkCredentials credentials) {
		JSONArray friends = null;
		int errorCode = 0;
		try {
			friends = fetchFriends(credentials);
		} catch (ApiException e) {
			errorCode = e.getErrorCode();
		}
		for (int i = 0; i < 1; i++) {
			if (errorCode == 5 && loginWithCookies()) {
				credentials = getCredentials();
				try {
					friends = fetchFriends(credentials);
					errorCode = 0;
				} catch (ApiException e) {
					errorCode = e.getErrorCode();
				}
			} else
				break;
		}
		if (errorCode != 0) {
			ErrorService errorService = (ErrorService) service.findService("errors");
			if (errorService == null) {
				// nothing to report to
			} else {
				if (errorCode == 7 || errorCode == 214
						|| errorCode == 10007) {// permission errors
					errorService.addSnError("events", "vkpermissions");
				} else if (errorCode == 5) {// login required
					errorService.addSnError("events", "vklogin");
				}
			}
			reportError(errorCode);
			return null;
		}
		return friends;
	}

	/**
	 * Builds all-day birthday events from friends that have both bdate and uid, accepting
	 * dd.MM.yyyy or dd.MM dates and linking each to the page named by domain. Only events inside
	 * the default date range are kept. An entry missing first_name, last_name or domain throws
	 * JSONException and is skipped without affecting the rest.
	 */
	private static List parseFriends(JSONArray friends) {
		List events = new LinkedList();
		int len = friends.length();
		DateRange dateRange = getDefaultDateRange();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject friend = friends.getJSONObject(i);
				if (!friend.has("bdate") || !friend.has("uid"))
					continue;
				Date date = DateUtils.parseDate(
						friend.getString("bdate"),
						"dd.MM.yyyy", "dd.MM");
				String name = String.format("%s %s",
						friend.getString("first_name"),
						friend.getString("last_name"));
				String id = friend.getString("uid");
				if (date != null && !TextUtils.isEmpty(id)) {
					CalendarEvent event = CalendarEvent.createBirthday(id,
							"vkontakte", name, date);
					event.setAllDay(true);
					event.setUri("http://vkontakte.ru/"
							+ friend.getString("domain"));
					event.getTitle();
					event.getDateStart();
					if (dateRange.contains(event))
						events.add(event);
				}

			} catch (JSONException e) {
				// malformed entries are skipped
			}
		}
		return events;
	}

	@Override
	public final Integer getMaxLength() {
		return 280;
	}

	@Override
	public final String getUserId() {
		return prefs.getValue("vkUserId");
	}

	/**
	 * Copies only the name, into both the shared profile and vkName; a null name changes nothing,
	 * and other fields are ignored.
	 */
	@Override
	public final void updateProfile(UserProfile userProfile) {
		if (userProfile.getName() != null) {
			profile.setName(userProfile.getName());
			prefs.putValue("vkName", userProfile.getName());
		}
	}

}
