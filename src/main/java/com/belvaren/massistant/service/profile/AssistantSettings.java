package com.belvaren.massistant.service.profile;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.settings.SettingsListener;
import com.belvaren.massistant.skills.variables.types.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's profile (kept in step with the server by ProfileService) and the assistant's
 * settings, in the application's PreferenceStore. Profile values changed here are reported to the
 * listeners as onProfileChanged; values that come from the server (saveCredentials) as
 * onProfileSynced. Gender is "0" (female) or "1" (male); the birthday is epoch milliseconds as
 * text; an unknown latitude or longitude is 666.
 */
public final class AssistantSettings {
    /** The bundled assistant: its animations and sounds are in the app's assets. */
    private static final String DEFAULT_ALIAS = "spoony";
    private static final String DEFAULT_RESOURCE_DIR = "spoony";
    private static final float NO_COORDINATE = 666;

    private static final String NAME = "profile.name";
    private static final String GENDER = "profile.gender";
    private static final String BIRTHDAY = "profile.birthday";
    private static final String EMAIL = "profile.email";
    private static final String EMAIL_CONFIRMED = "profile.emailConfirmed";
    private static final String COUNTRY = "profile.country";
    private static final String COUNTRY_CODE = "profile.countryCode";
    private static final String CITY = "profile.city";
    private static final String CITY_NAME = "profile.cityName";
    private static final String LATITUDE = "profile.latitude";
    private static final String LONGITUDE = "profile.longitude";
    private static final String ACCOUNTS = "profile.accounts";
    private static final String TOKEN = "profileToken";

    private static AssistantSettings instance;

    private final Context application;
    private final PreferenceStore prefs;
    private final List<ProfileListener> listeners = new CopyOnWriteArrayList<ProfileListener>();
    private SettingsListener settingsListener;

    private AssistantSettings(Context context) {
        application = context.getApplicationContext();
        prefs = PreferenceStore.getInstance(context);
    }

    /** One instance per application, as PreferenceStore. */
    public static synchronized AssistantSettings getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AssistantSettings(context);
        }
        return instance;
    }

    /** Drops the shared instance (and its listeners); the stored values stay. */
    public static synchronized void clear() {
        instance = null;
    }

    // ------------------------------------------------------------------ listeners

    public final void addListener(ProfileListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ProfileListener listener) {
        listeners.remove(listener);
    }

    public final void setObserver(ProfileListener listener) {
        addListener(listener);
    }

    public final void removeObserver(ProfileListener listener) {
        removeListener(listener);
    }

    public final void setListener(SettingsListener listener) {
        settingsListener = listener;
    }

    private void changed(String key, UserProperty property) {
        for (ProfileListener listener : listeners) {
            listener.onProfileChanged(key);
            if (property != null) {
                listener.onUserPropertyChanged(property);
            }
        }
    }

    // ------------------------------------------------------------------ profile

    public final String getName() {
        return prefs.getString(NAME);
    }

    public final String getUserName() {
        return getName();
    }

    public final void setName(String name) {
        if (put(NAME, name)) {
            changed("name", null);
        }
    }

    public final String getGender() {
        return prefs.getString(GENDER);
    }

    public final void setGender(String gender) {
        if (put(GENDER, gender)) {
            changed("gender", UserProperty.USER_GENDER);
        }
    }

    public final String getBirthday() {
        return prefs.getString(BIRTHDAY);
    }

    /** The birthday as a date (GMT), or null when none is stored. */
    public final Calendar getBirthdayCalendar() {
        try {
            Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            birthday.setTimeInMillis(Long.parseLong(getBirthday()));
            return birthday;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public final void setBirthday(String birthday) {
        if (put(BIRTHDAY, birthday)) {
            changed("birthday", UserProperty.USER_BIRTHDAY);
        }
    }

    /** Full years since the birthday, or -1 when it is unknown. */
    public final int getAge() {
        Calendar birthday = getBirthdayCalendar();
        if (birthday == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public final String getEmail() {
        return prefs.getString(EMAIL);
    }

    public final void setEmail(String email) {
        if (put(EMAIL, email)) {
            changed("email", null);
        }
    }

    public final boolean isEmailConfirmed() {
        return prefs.getBoolean(EMAIL_CONFIRMED, false);
    }

    public final void setEmailConfirmed(boolean confirmed) {
        prefs.putBoolean(EMAIL_CONFIRMED, confirmed);
    }

    /** True when the user's e-mail is confirmed, i.e. the account is bound to it. */
    public static boolean isConnected(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(EMAIL_CONFIRMED, false);
    }

    public final void saveLocation(Context context, String country, String countryCode, String city, String cityName,
            double latitude, double longitude) {
        prefs.putString(COUNTRY, country);
        prefs.putString(COUNTRY_CODE, countryCode);
        prefs.putString(CITY, city);
        prefs.putString(CITY_NAME, cityName);
        prefs.setValue(LATITUDE, Float.toString((float) latitude));
        prefs.setValue(LONGITUDE, Float.toString((float) longitude));
        changed("location", null);
    }

    public final String getCountry() {
        return prefs.getString(COUNTRY);
    }

    public final String getCountryCode() {
        return prefs.getString(COUNTRY_CODE);
    }

    /** The profile's country code, else the device's. */
    public final String getCountryCode(Context context) {
        String code = getCountryCode();
        return TextUtils.isEmpty(code) ? context.getResources().getConfiguration().locale.getCountry() : code;
    }

    public final String getCity() {
        return prefs.getString(CITY);
    }

    public final String getCurrentCity() {
        return getCity();
    }

    public final String getPlaceName() {
        return getCity();
    }

    /** The city's name as the geocoder knows it; null while no location is saved. */
    public final String getCityId() {
        return prefs.getString(CITY_NAME);
    }

    /** The saved location ("here" in skill variables), or null while none is saved. */
    public final Location getCurrentLocation() {
        return getCity() == null ? null : new Location(getCity(), getLatitude(), getLongitude());
    }

    public final float getLatitude() {
        return coordinate(LATITUDE);
    }

    public final float getLongitude() {
        return coordinate(LONGITUDE);
    }

    private float coordinate(String key) {
        try {
            return Float.parseFloat(prefs.getString(key, ""));
        } catch (NumberFormatException e) {
            return NO_COORDINATE;
        }
    }

    public final String getToken() {
        return prefs.getString(TOKEN);
    }

    public final void setToken(String token) {
        prefs.putString(TOKEN, token);
    }

    // ------------------------------------------------------------------ device accounts

    /** Stores the e-mails of the device's accounts (AccountUpdateListener); they go to the server. */
    public final void setAccounts(List<String> accounts) {
        if (put(ACCOUNTS, new JSONArray(accounts).toString())) {
            changed("accounts", null);
        }
    }

    public final List<String> getAccounts() {
        List<String> accounts = new ArrayList<String>();
        try {
            JSONArray stored = new JSONArray(prefs.getString(ACCOUNTS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                accounts.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // nothing stored
        }
        return accounts;
    }

    public final boolean hasAccount() {
        return !getAccounts().isEmpty();
    }

    /** True once the device's accounts have been read. */
    public final boolean isInboxScanned() {
        return prefs.contains(ACCOUNTS);
    }

    public final boolean isInstructionsRead() {
        return prefs.getBoolean("emailReminderShown", false);
    }

    public final void markReminderShown() {
        prefs.putBoolean("emailReminderShown", true);
    }

    // ------------------------------------------------------------------ server profile

    /** The profile as the server takes it (UPDATE_PROFILE); unknown values are left out. */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("name", getName());
        json.putOpt("gender", getGender());
        json.putOpt("birthday", getBirthday());
        json.putOpt("email", getEmail());
        if (getCity() != null) {
            json.put("location", new JSONObject().putOpt("country", getCountry()).putOpt("countryCode", getCountryCode())
                    .putOpt("city", getCity()).putOpt("cityName", getCityId())
                    .put("latitude", (double) getLatitude()).put("longitude", (double) getLongitude()));
        }
        json.put("accounts", new JSONArray(getAccounts()));
        return json;
    }

    /**
     * Saves the profile the server sent (the "profile" object of its answer); the listeners hear
     * onProfileSynced on the handler's thread.
     */
    public final void saveCredentials(Handler handler, String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject profile = new JSONObject(json);
            putOpt(profile, "name", NAME);
            putOpt(profile, "gender", GENDER);
            putOpt(profile, "birthday", BIRTHDAY);
            putOpt(profile, "email", EMAIL);
            prefs.putBoolean(EMAIL_CONFIRMED, profile.optBoolean("emailConfirmed", false));
            JSONObject location = profile.optJSONObject("location");
            if (location != null) {
                putOpt(location, "country", COUNTRY);
                putOpt(location, "countryCode", COUNTRY_CODE);
                putOpt(location, "city", CITY);
                putOpt(location, "cityName", CITY_NAME);
                prefs.setValue(LATITUDE, Float.toString((float) location.optDouble("latitude", NO_COORDINATE)));
                prefs.setValue(LONGITUDE, Float.toString((float) location.optDouble("longitude", NO_COORDINATE)));
            }
        } catch (JSONException e) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (ProfileListener listener : listeners) {
                    listener.onProfileSynced("profile");
                }
            }
        };
        if (handler != null) {
            handler.post(notify);
        } else {
            notify.run();
        }
    }

    private void putOpt(JSONObject from, String name, String key) {
        if (from.has(name) && !from.isNull(name)) {
            prefs.putString(key, from.optString(name));
        }
    }

    /** True when the value differs from the stored one (and was stored). */
    private boolean put(String key, String value) {
        if (TextUtils.equals(prefs.getString(key), value)) {
            return false;
        }
        prefs.putString(key, value);
        return true;
    }

    // ------------------------------------------------------------------ agreement, payment

    public final boolean isAgreementAccepted() {
        return prefs.getBoolean("agreementAccepted", false);
    }

    public final void acceptAgreement() {
        prefs.putBoolean("agreementAccepted", true);
    }

    public final boolean isFirstPaymentDone() {
        return prefs.getBoolean("firstPaymentDone", false);
    }

    public final void setFirstPaymentDone() {
        prefs.putBoolean("firstPaymentDone", true);
    }

    // ------------------------------------------------------------------ assistant

    public final String getGirlName() {
        return prefs.getString("assistant.name");
    }

    public final void setAssistantName(String name) {
        prefs.putString("assistant.name", name);
    }

    /** The alias of the assistant in use; its name is also its animation directory. */
    public final String getAssistantAlias(Context context) {
        return prefs.getString("assistant.alias", getDefaultAnimationDir(context));
    }

    public final String getStoredValue(Context context) {
        return getAssistantAlias(context);
    }

    public final String getSelectedAlias(Context context) {
        return getAssistantAlias(context);
    }

    public final String getLanguage(Context context) {
        return getAssistantAlias(context);
    }

    public final void setAssistantAlias(String alias) {
        prefs.putString("assistant.alias", alias);
    }

    public final void setAnimationDir(String dir) {
        setAssistantAlias(dir);
    }

    public final void setResourceDir(String dir) {
        prefs.putString("assistant.resourceDir", dir);
    }

    /** True when the bundled assistant is in use, so missing sounds come from the assets. */
    public final boolean getResourceSet(Context context) {
        return getDefaultAnimationDir(context).equals(getAssistantAlias(context));
    }

    public static String getDefaultAnimationDir(Context context) {
        return DEFAULT_ALIAS;
    }

    public static String getDefaultResourceDir(Context context) {
        return DEFAULT_RESOURCE_DIR;
    }

    /** The resource directory in use. */
    public static String getDefaultRegionDir(Context context) {
        return PreferenceStore.getInstance(context).getString("assistant.resourceDir", DEFAULT_RESOURCE_DIR);
    }

    /** The id of the animation configuration in use; -1 while the temporary one is. */
    public final long getActiveId() {
        return prefs.getLong("assistant.configId", -1);
    }

    public final long getCurrentAnimationId() {
        return getActiveId();
    }

    public final long getCurrentConfigId() {
        return getActiveId();
    }

    public final long getProfileId() {
        return getActiveId();
    }

    public final void setConfigId(long id) {
        long old = getActiveId();
        prefs.putLong("assistant.configId", id);
        if (old == -1 && settingsListener != null) {
            settingsListener.migrateTemporary(id);
        }
    }
}
