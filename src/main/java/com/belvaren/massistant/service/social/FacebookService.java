/*
 * Connects the assistant to Facebook. login blocks on a shared lock until FacebookCallback or
 * notifyLock wakes it, and handleLoginBundle stores the token and the user's fields in
 * SocialPreferences, which getAccount, isLoggedIn and logout read or clear. sendMessage posts
 * content to the feed through postFeed. getEvents merges friends' birthdays from an FQL query with
 * the user's events, and checks granted permissions until one check passes. Server replies go
 * through checkErrorCode, which turns them into codes, and notifyErrorCode and notifyError map
 * those codes to keys saved in ErrorService.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook service - provide methods for handling facebook service
 */
public class FacebookService extends BaseSocialNetwork implements RawResourceIds {

  static final String TAG = FacebookService.class.getSimpleName();

  /**
   * Each entry is matched with contains against an error message, and a hit makes checkErrorCode
   * return 200.
   */
  private static final String[] authErrors = { "has not authorized application" };
  /**
   * Each entry is matched with startsWith, so it must be the message's opening words; a hit gives
   * 190.
   */
  private static final String[] sessionErrors = { "Session has expired", "The session has been invalidated",
      "Error validating access token" };

  /**
   * The sign-in passes these along, and fetchPermissions joins them into the column list of the
   * permissions query; hasAllPermissions requires every entry.
   */
  final String[] permissions = { "offline_access", "user_birthday", "user_events", "user_hometown", "friends_birthday",
      "email", "publish_stream" };

  /**
   * Monitor shared with FacebookCallback: login waits on it, and each result path calls notifyAll
   * while holding it.
   */
  final Object lock = new Object();

  /**
   * The single instance that getAccount fills and returns, so every caller holds the same object.
   */
  private final UserProfile profile = new UserProfile();

  /**
   * Found anywhere in the string by find(); seconds and any zone suffix after the minutes are
   * ignored.
   */
  private static final Pattern DATE_PATTERN = Pattern.compile("(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+)");

  public static final String networkName = SocialNetwork.FACEBOOK.toString();

  final com.a.a.b api;

  private SocialPreferences prefs;

  /**
   * True once the permission check in getEvents has passed; handleLoginBundle and logout reset it
   * so the check runs again.
   */
  private boolean eventsFetched = false;

  ActionCallback callback;

  public FacebookService(MAssistantService service) {
    super(service);
    profile.setNetwork(SocialNetwork.FACEBOOK);
    profile.setLabelRes(R.string.sn_facebook);
    api = new com.a.a.b("YOUR_FACEBOOK_APP_ID");
    prefs = SocialPreferences.getInstance(service);
    eventsFetched = false;
  }

  @Override
  public Boolean login(Activity activity, ActionCallback callback) {
    this.callback = callback;
    FacebookCallback lcallback = new FacebookCallback(this);
    // The runnable is posted while this lock is held, and a callback must take the lock to notify,
    // so it cannot notify before wait() below releases it; a notification sent earlier would be
    // missed.
    synchronized (lock) {
      // Only a Main activity posts the sign-in; for any other activity nothing is posted and the
      // call waits for some other notify.
      if (activity instanceof Main) {
        activity.runOnUiThread(new FacebookLoginRunnable(this, activity, lcallback));
      }
      // An interrupt is swallowed, and whatever loggedIn holds at that point is reported.
      try {
        lock.wait();
      } catch (InterruptedException e) {
      }
    }
    // loggedIn is still null if the thread was woken before any result was set, and that counts as
    // false.
    return lcallback.loggedIn != null ? lcallback.loggedIn : false;
  }

  @Override
  public Boolean isLoggedIn() {
    String token = prefs.getValue("facebookToken");
    // True when the token is non-empty or a name is stored. The part after ? only runs when both
    // fail, and then the token is null or empty, so it yields false.
    return !TextUtils.isEmpty(token) || prefs.getValue("facebookName") != null ? true : !(token == null || token.equals(""));
  }

  @Override
  public void logout() {
    // Clears the stored account fields; facebookExpires and facebook_user_id stay in prefs.
    prefs.putValue("facebookToken", null);
    prefs.putValue("facebookEmail", null);
    prefs.putValue("facebookName", null);
    prefs.putValue("facebookGender", null);
    prefs.putValue("facebookBirthday", null);
    prefs.putValue("facebookCity", null);
    prefs.putValue("facebookCountry", null);
    eventsFetched = false;
    // deleteProfile runs only if api.a(service) returns without throwing, and URL or I/O failures
    // are dropped without a trace.
    try {
      api.a(service);
      deleteProfile();
      api.b(null);
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
  }

  @Override
  public String getName() {
    return networkName;
  }

  @Override
  public UserProfile getAccount() {
    String token = prefs.getValue("facebookToken");
    String name = prefs.getValue("facebookName");
    // There is no account only when neither a token nor a name is stored; either one alone is
    // enough to build the profile.
    if (token == null && name == null) {
      return null;
    }
    String email = prefs.getValue("facebookEmail");
    String gender = prefs.getValue("facebookGender");
    String birthday = prefs.getValue("facebookBirthday");
    String city = prefs.getValue("facebookCity");
    String country = prefs.getValue("facebookCountry");
    profile.setName(name);
    // The nickname is set to the same stored first name.
    profile.setNickname(name);

    profile.setGender(gender);
    profile.setBirthday(birthday);
    profile.setCity(city);
    profile.setCountry(country);

    return profile;
  }

  boolean handleLoginBundle(Bundle values) throws IOException {
    // Returns false and stores nothing when the bundle has no access_token.
    String token = values.getString("access_token");
    if (token == null) {
      return false;
    }
    String expires = values.getString("expires_in");
    api.b(token);
    prefs.putValue("facebookToken", token);
    eventsFetched = false;

    // Zero stands for a missing or "0" expires_in. Otherwise it is an absolute time; for example,
    // "3600" gives now plus 3,600,000 ms.
    Long expiresValue = 0L;
    if (expires != null && !expires.equals("0")) {
      expiresValue = System.currentTimeMillis() + Integer.parseInt(expires) * 1000L;
    }
    prefs.putValue("facebookExpires", Long.toString(expiresValue));
    // An IOException from this request propagates out, after the token has already been saved.
    String me = api.a("me");
    // Fields are saved one by one, so a JSON failure partway keeps those stored before it and is
    // then ignored.
    try {
      JSONObject meObj = new JSONObject(me);
      if (meObj.has("id")) {
        prefs.putValue("facebook_user_id", meObj.getString("id"));
      }
      if (meObj.has("email")) {
        prefs.putValue("facebookEmail", meObj.getString("email"));
      }
      if (meObj.has("first_name")) {
        prefs.putValue("facebookName", meObj.getString("first_name"));
      }
      if (meObj.has("gender")) {
        String gender = meObj.getString("gender");
        // Any value other than "male", including an empty one, is saved as 0.
        int value = gender.equals("male") ? 1 : 0;
        prefs.putValue("facebookGender", Integer.toString(value));
      }
      if (meObj.has("birthday")) {
        Calendar birthday = DateUtils.parseCalendarWith(meObj.getString("birthday"), "MM/dd/yyyy");
        if (birthday != null) {
          prefs.putValue("facebookBirthday", String.valueOf(birthday.getTimeInMillis()));
        }
      }
      if (meObj.has("location") && !meObj.isNull("location")) {
        JSONObject location = meObj.getJSONObject("location");
        // The first comma-separated part is the city and the last is the country. For example,
        // "Lyon, Rhone, France" gives Lyon and France, and a name without a comma gives an empty
        // country.
        String[] parts = location.getString("name").split(",");
        String city = parts[0].trim();
        String country = parts.length == 1 ? "" : parts[parts.length - 1].trim();
        prefs.putValue("facebookCity", city);
        prefs.putValue("facebookCountry", country);
      }
    } catch (Exception e) {
    }
    // Uses the stored id, which still holds an earlier login's value when this reply had no id.
    saveProfile(prefs.getValue("facebook_user_id"), token);
    return true;
  }

  /**
   * Returns the raw reply body, or null on a URL or I/O failure; both callers in getEvents treat
   * null as an unsolvable error.
   */
  private static String queryFql(String token, String fql) {
    Bundle parameters = new Bundle();
    parameters.putString("access_token", token);
    parameters.putString("format", "JSON");
    parameters.putString("query", fql);
    try {
      String response = com.a.a.c.a("https://api.facebook.com/method/fql.query", "GET", parameters);
      return response;
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return null;
  }

  @Override
  public Boolean sendMessage(ContentItem item, Activity activity) {
    // A null item fails without recording any error code.
    if (item == null) {
      return false;
    }
    String token = prefs.getValue("facebookToken");
    // A missing token is reported like an expired session, code 190, so ErrorService saves
    // fblogin.
    if (TextUtils.isEmpty(token)) {
      notifyErrorCode(190);
      return Boolean.valueOf(false);
    }
    api.b(token);
    // This is also reported as 190 when api.a() returns false after the token has been set.
    if (!api.a()) {
      notifyErrorCode(190);
      return false;
    }
    // Zero from postFeed means success; any other code is saved through notifyErrorCode.
    int errorCode = postFeed(item);
    if (errorCode == 0) {
      return true;
    }
    notifyErrorCode(errorCode);
    return false;
  }

  private int postFeed(ContentItem msg) {
    // apiMethod is the bundle key that the content's link goes under: link for LINK and VIDEO,
    // picture for IMAGE.
    String apiMethod = null;
    Bundle parameters = new Bundle();
    if (!com.a.a.c.c(msg.getText())) {
      parameters.putString("message", msg.getText());
    }

    switch (msg.getType()) {
      case LINK:
        apiMethod = "link";
        if (!com.a.a.c.c(msg.getImage())) {
          parameters.putString("picture", msg.getImage());
        }
        break;
      case IMAGE:
        apiMethod = "picture";
        break;
      case VIDEO:
        apiMethod = "link";
        break;
    }
    if (!com.a.a.c.c(apiMethod)) {
      parameters.putString(apiMethod, msg.getLink());
    }
    String response = null;
    try {
      // A URL or I/O failure leaves response null.
      response = api.a("me/feed", parameters, "POST");
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    if (com.a.a.c.c(response)) {
      return -1;
    } else {
      return checkErrorCode(response);
    }
  }

  /**
   * Two reply shapes count as errors. A top-level error_code with error_msg returns that code as
   * is. An error object has its message matched, giving 200, 190, or -1 when no pattern fits.
   * Anything else, including JSON arrays, non-JSON text and an error object without a message,
   * gives 0.
   */
  private static int checkErrorCode(String json) {
    try {
      JSONObject object = new JSONObject(json);
      if (object.has("error_code") && object.has("error_msg")) {
        int errorCode = object.getInt("error_code");
        return errorCode;
      }
    } catch (Exception e) {
    }
    try {
      JSONObject object = new JSONObject(json);
      if (object.has("error")) {
        String errorMsg = object.getJSONObject("error").getString("message");
        for (String pattern : authErrors) {
          if (errorMsg.contains(pattern)) {
            return 200;
          }
        }
        for (String pattern : sessionErrors) {
          if (errorMsg.startsWith(pattern)) {
            return 190;
          }
        }
        return -1;
      }
    } catch (JSONException e) {
    }
    return 0;
  }

  /**
   * Records a section-specific error: 190, 400 to 403 and 450 to 455 map to fblogin, 200 to 299
   * map to fbpermissions, and other codes record nothing.
   */
  private void notifyError(String section, int errorCode) {
    ErrorService errors = (ErrorService) service.findService("errors");
    if (errors == null) {
      return;
    }
    if (errorCode == 190 || (400 <= errorCode && errorCode <= 403) || (450 <= errorCode && errorCode <= 455)) {
      errors.addSnError(section, "fblogin");
    } else if (200 <= errorCode && errorCode <= 299) {
      errors.addSnError(section, "fbpermissions");
    }
  }

  /**
   * Saves the last global error key: 200 gives fbpermissions, 190 fblogin, -1 unsolvable_error,
   * any other non-zero code nointernet, and 0 nothing. Codes 201 to 299 therefore land on
   * nointernet here, while notifyError files them as permission errors.
   */
  private void notifyErrorCode(int errorCode) {
    ErrorService errors = service.getErrorService();
    if (errors == null) {
      return;
    }
    if (errorCode == 200) {
      errors.saveLastCode("fbpermissions");
    } else if (errorCode == 190) {
      errors.saveLastCode("fblogin");
    } else if (errorCode == -1) {
      errors.saveLastCode("unsolvable_error");
    } else if (errorCode != 0) {
      errors.saveLastCode("nointernet");
    }
  }

  @Override
  public List getEvents() {
    List<CalendarEvent> result = new ArrayList<CalendarEvent>();
    try {
      String token = prefs.getValue("facebookToken");
      if (TextUtils.isEmpty(token)) {
        // A missing token goes through the catch below with code 190, so both fblogin records are
        // made and null is returned.
        throw new com.a.a.e("Cannot get events from facebook", 190);
      }
      // Permissions are queried until one check passes; after that eventsFetched skips the query
      // until the next login or logout.
      if (!eventsFetched) {
        List<String> permissions = fetchPermissions(token);
        if (permissions == null) {
          notifyErrorCode(-1);
          return null;
        }
        // Only user_events is required here; other missing permissions let the fetch go on.
        if (!hasAllPermissions(permissions)) {
          if (!permissions.contains(FacebookPermission.user_events.toString())) {
            notifyError("events", 200);
            notifyErrorCode(200);
            return null;
          }
        }
        eventsFetched = true;
      }
      // Prepare dates
      DateFormat fmt = DateUtils.createFormat("MM/dd");
      // Birthdays are compared as MM/dd text, which is the first five characters of birthday_date.
      DateRange range = getDefaultDateRange();
      String startDate = fmt.format(range.getStart());
      String endDate = fmt.format(range.getEnd());

      // When the range wraps the year end, the start compares greater. For example, start 12/20
      // and end 01/10 use OR and select birthdays on or after 12/20 or on or before 01/10;
      // otherwise AND keeps the dates in between.
      String fql = "SELECT uid, name, birthday_date, profile_url FROM user WHERE uid IN (SELECT uid2 FROM friend "
          + "WHERE uid1 = me()) AND (substr(birthday_date, 0, 5) >= \"" + startDate + "\""
          + (startDate.compareTo(endDate) > 0 ? " OR " : " AND ") + "substr(birthday_date, 0, 5) <= \""
          + endDate + "\")";
      String friends = queryFql(token, fql);
      List<CalendarEvent> bdEvents;
      // An empty or failed reply becomes null and ends in FetchException.
      if (TextUtils.isEmpty(friends)) {
        bdEvents = null;
      } else {
        // The birthday reply is a JSON array, which checkErrorCode reads as 0, so only an error
        // object stops here.
        int errorCode = checkErrorCode(friends);
        if (errorCode != 0) {
          throw new com.a.a.e("Facebook error while getting birthdays events list", errorCode);
        }
        bdEvents = parseBirthdays(friends, range);
      }
      if (bdEvents == null) {
        throw new FetchException();
      }
      // Birthdays are added before events are fetched, so a later FetchException returns them
      // alone.
      result.addAll(bdEvents);

      // fetchEvents() gives null for an empty reply or a failed request.
      List<CalendarEvent> events = fetchEvents(token);
      if (events == null) {
        throw new FetchException();
      }
      result.addAll(events);
    } catch (com.a.a.e e) {
      notifyError("events", e.a());
      notifyErrorCode(e.a());
      return null;
    } catch (FetchException e) {
      notifyErrorCode(-1);
    }
    return result;
  }

  private List<String> fetchPermissions(String token) {
    // Joins the permissions with commas into the selected columns, for example
    // offline_access,user_birthday,...
    String types = "";
    for (int i = 0; i < permissions.length; ++i) {
      types += permissions[i];
      if (i + 1 < permissions.length) {
        types += ",";
      }
    }
    String fql = String.format("SELECT %s FROM permissions WHERE uid = me()", types);
    String perms = queryFql(token, fql);
    if (perms == null) {
      return null;
    }

    HashMap<String, Boolean> permissions = parsePermissions(perms);
    if (permissions == null) {
      return null;
    }
    // Keeps only the names whose value is 1, in HashMap order; a null return means the query or
    // the parsing failed.
    List<String> result = new ArrayList<String>();
    for (String p : permissions.keySet()) {
      if (permissions.get(p)) {
        result.add(p);
      }
    }
    return result;
  }

  /**
   * Reads only the first object of the array, and every value must be an int or the whole result
   * is null. An empty array also gives null.
   */
  private static HashMap<String, Boolean> parsePermissions(String permissionsJson) {
    if (permissionsJson == null) {
      return null;
    }
    JSONArray permissionsArray;
    try {
      permissionsArray = new JSONArray(permissionsJson);
    } catch (JSONException e) {
      return null;
    }
    if (permissionsArray.length() == 0) {
      return null;
    }
    HashMap<String, Boolean> result = new HashMap<String, Boolean>();
    try {
      JSONObject permission = permissionsArray.getJSONObject(0);
      Iterator<String> keys = permission.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Integer value = permission.getInt(key);
        result.put(key, value == 1);
      }
    } catch (JSONException e) {
      return null;
    }

    return result;
  }

  private boolean hasAllPermissions(List<String> permissions) {
    if (permissions == null) {
      return false;
    }
    // A shorter list cannot hold every required name, so it fails before the scan.
    if (permissions.size() < this.permissions.length) {
      return false;
    }
    for (int i = 0; i < this.permissions.length; ++i) {
      if (!permissions.contains(this.permissions[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * The month is made zero-based for Calendar, and the time is read in GMT and then moved back
   * eight hours; for example, T19:30 becomes 11:30, and T03:00 becomes 19:00 the day before.
   * Returns null when the pattern is absent or a digit group overflows int.
   */
  private static Calendar parseDate(String date) {
    Matcher matcher = DATE_PATTERN.matcher(date);
    if (!matcher.find()) {
      return null;
    }
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    try {
      year = Integer.parseInt(matcher.group(1));
      month = Integer.parseInt(matcher.group(2)) - 1;
      day = Integer.parseInt(matcher.group(3));
      hour = Integer.parseInt(matcher.group(4));
      minute = Integer.parseInt(matcher.group(5));

    } catch (NumberFormatException e) {
      return null;
    }
    Calendar result = DateUtils.nowGmt();
    // clear() drops the milliseconds and every other field that nowGmt set, so only the parsed
    // values remain.
    result.clear();
    result.set(year, month, day, hour, minute, 0);

    result.add(Calendar.HOUR, -8);
    return result;
  }

  /**
   * Network exceptions and an empty reply give null, and an error reply throws
   * with its code. A JSON failure partway returns the events parsed so far.
   */
  private List<CalendarEvent> fetchEvents(String token) throws com.a.a.e {
    List<CalendarEvent> result = new ArrayList<CalendarEvent>();
    api.b(token);
    String events = null;
    try {
      events = api.a("me/events");
    } catch (Exception e) {
      return null;
    }
    if (TextUtils.isEmpty(events)) {
      return null;
    } else {
      int errorCode = checkErrorCode(events);
      if (errorCode != 0) {
        throw new com.a.a.e("Facebook error while getting events list", errorCode);
      }
    }
    try {
      JSONObject eventsObj = new JSONObject(events);
      JSONArray array = eventsObj.getJSONArray("data");
      DateRange range = getDefaultDateRange();
      // Entries with no id, no name, or no start time matching DATE_PATTERN are skipped, and so
      // are events outside the default date range.
      for (int i = 0; i < array.length(); ++i) {
        JSONObject event = array.getJSONObject(i);
        if (event.has("id")) {
          Calendar startTime = null;
          if (event.has("start_time")) {
            startTime = parseDate(event.getString("start_time"));
          }

          Calendar endTime = null;
          if (event.has("end_time")) {
            endTime = parseDate(event.getString("end_time"));
          }
          // without a usable end time the event ends when it starts
          if (endTime == null && startTime != null) {
            endTime = (Calendar) startTime.clone();
          }
          String title = event.has("name") ? event.getString("name") : null;
          String location = event.has("location") ? event.getString("location") : null;
          String url = event.has("id")
              ? String.format("http://www.facebook.com/event.php?eid=%s", event.getString("id"))
              : null;
          if (!TextUtils.isEmpty(title) && startTime != null) {
            CalendarEvent cEvent = new CalendarEvent(event.getString("id"), "facebook", "event", title, startTime
                .getTimeInMillis(), endTime.getTimeInMillis());
            cEvent.setPlace(location);
            cEvent.setUri(url);
            if (range.contains(cEvent)) {
              result.add(cEvent);
            }
          }
        }
      }
      return result;
    } catch (JSONException e) {
      return result;
    }
  }

  /**
   * Entries without uid are skipped, and so are those whose birthday parses to null. An entry
   * missing name, birthday_date or profile_url throws JSONException, which ends the loop and
   * returns the birthdays gathered so far.
   */
  private static List<CalendarEvent> parseBirthdays(String birthdayJson, DateRange range) {
    List<CalendarEvent> result = new ArrayList<CalendarEvent>();
    try {
      JSONArray array = new JSONArray(birthdayJson);
      for (int i = 0; i < array.length(); ++i) {
        JSONObject friend = array.getJSONObject(i);
        if (!friend.has("uid")) {
          continue;
        }
        String id = friend.getString("uid");
        String name = friend.getString("name");
        // Both a full pattern and a pattern without the year are passed to DateUtils.parseDate.
        Date birthday = DateUtils.parseDate(friend.getString("birthday_date"), "MM/dd/yyyy", "MM/dd");
        if (birthday != null) {
          String url = friend.getString("profile_url");
          CalendarEvent event = CalendarEvent.createBirthday(id, "facebook", name, birthday);
          event.setUri(url);
          event.setAllDay(true);
          if (range.contains(event)) {
            result.add(event);
          }
        }
      }
    } catch (JSONException e) {
    }
    return result;
  }

  @Override
  public Integer getMaxLength() {
    return 420;
  }

  @Override
  public String getUserId() {
    // Reads the id stored by handleLoginBundle; logout does not clear it.
    return prefs.getValue("facebook_user_id");
  }

  public String getToken() {
    return prefs.getValue("facebookToken");
  }

  /**
   * Wakes login() once the sign-in has a result.
   */
  void notifyLock() {
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  @Override
  public void updateProfile(UserProfile fullProfile) {
    // Only a non-null name is copied. It also goes into prefs, because getAccount reloads the
    // profile's name from there on each call.
    if (fullProfile.getName() != null) {
      profile.setName(fullProfile.getName());
      SocialPreferences prefs = SocialPreferences.getInstance(service);
      prefs.putValue("facebookName", fullProfile.getName());
    }
  }
}
