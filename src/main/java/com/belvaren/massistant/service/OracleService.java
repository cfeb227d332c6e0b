/*
 * Fetches horoscope-style readings for the user and for a friend, for a day, week or month, and
 * caches each returned text in its own field. A string command sent to handleCommand picks the
 * period and the person, then runs through fetchOracle or fetchFriendOracle, toGenderName and
 * fetchOracleFor to requestOracle, which sends the API request and records an error code when no
 * reading comes back. getProperty reads the cached texts, either raw or wrapped as a ContentItem.
 * Keys containing pushMorning are passed to the OraclePush helper. The friend's birthday and
 * gender must be set through setProperty before any friend command is useful.
 */
package com.belvaren.massistant.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ParamKey;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.push.OraclePush;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.service.data.oracle.OracleReading;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.profile.ProfileListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OracleService extends ServiceAdapter {
    /**
     * Field initializers run before this body, so profileManager and profileListener already exist
     * when the listener is added. The service and its push helper are both registered with the
     * registry manager.
     */
    public OracleService(MAssistantService service) {
        super(service, R.raw.service_oracle);
        this.profileManager.addListener(this.profileListener);
        this.push = new OraclePush(this, service);
        RegistryManager.getInstance(service).addRegistry(this);
        RegistryManager.getInstance(service).addRegistry(this.push);
    }

    /**
     * In a field initializer the constructor parameter is out of scope, so service here is the
     * inherited field that the super constructor has already set.
     */
    private AssistantSettings profileManager = AssistantSettings.getInstance((Context) service);
    /**
     * Added to the settings in the constructor and removed in onDestroy; both steps use this one
     * instance, so removal matches registration.
     */
    private ProfileListener profileListener = new OracleAdapter(this);

    private OraclePush push;

    /**
     * Cached reading texts stay null until a fetch returns non-empty text. A later failed fetch
     * leaves the previous text in place.
     */
    private String today;
    private String week;
    private String month;

    /**
     * Friend data is only set through setProperty and is sent as-is. Unlike the user's profile, it
     * is not checked for emptiness before a request.
     */
    private String genderFriend;
    private String birthdayFriend;
    private String todayFriend;
    private String weekFriend;
    private String monthFriend;

    protected static void processProfileUpdates(String message) {
        String log = "processProfileUpdates: " + message;
        if (TextUtils.isEmpty(message)) {
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        // The listener is removed before super.onDestroy so the settings stop calling back into
        // this service. The null guard makes a second call do nothing.
        if (this.profileManager != null) {
            this.profileManager.removeListener(this.profileListener);
            this.profileManager = null;
        }
        super.onDestroy();
    }


    /**
     * Returns whether a non-empty reading arrived. Only in that case is today overwritten, so a
     * failure keeps the older text.
     */
    public final boolean updateToday() {
        OracleReading oracle = fetchOracle(Period.TODAY);
        boolean hasOracle = hasOracleText(oracle);

        if (hasOracle) {
            today = oracle.getText();
        }
        return hasOracle;
    }

    @Override
    public final Object handleCommand(String command, Object params) {
        if (command.contains("pushMorning")) {
            // skip the "pushMorning" prefix and its separator
            String offset = command.substring(12);
            Object result = this.push.handleCommand(offset, params);
            return result;
        } else if (command.equals("updateOracleToday")) {
            return this.updateToday();
        } else if (command.equals("updateOracleWeek")) {
            OracleReading oracle = fetchOracle(Period.WEEK);
            boolean hasOracle = hasOracleText(oracle);

            if (hasOracle) {
                week = oracle.getText();
            }
            return hasOracle;
        } else if (command.equals("updateOracleMonth")) {
            OracleReading oracle = fetchOracle(Period.MONTH);
            boolean hasOracle = hasOracleText(oracle);

            if (hasOracle) {
                month = oracle.getText();
            }
            return hasOracle;
        }
        else if (command.equals("updateOracleTodayFriend")) {
            OracleReading oracle = fetchFriendOracle(Period.TODAY);
            boolean hasOracle = hasOracleText(oracle);

            if (hasOracle) {
                todayFriend = oracle.getText();
            }
            return hasOracle;
        } else if (command.equals("updateOracleWeekFriend")) {
            OracleReading oracle = fetchFriendOracle(Period.WEEK);
            boolean hasOracle = hasOracleText(oracle);

            if (hasOracle) {
                weekFriend = oracle.getText();
            }
            return hasOracle;
        } else if (command.equals("updateOracleMonthFriend")) {
            OracleReading oracle = fetchFriendOracle(Period.MONTH);
            boolean hasOracle = hasOracleText(oracle);

            if (hasOracle) {
                monthFriend = oracle.getText();
            }
            return hasOracle;
        } else if (command.equals("hasTodaysOracle")) {
            // today is only ever assigned, never cleared, in this class. This reports whether any
            // daily reading has been cached, not whether it matches the current date.
            return today != null;
        }
        // Commands that none of the branches above recognise fall through to the base adapter.
        return super.handleCommand(command, params);
    }

    private OracleReading fetchFriendOracle(Period period) {
        // No emptiness check is made here: an unset friend birthday is sent as null, and
        // toGenderName passes a null gender through.
        String gender = toGenderName(this.genderFriend);
        return this.fetchOracleFor(period, this.birthdayFriend, gender);
    }

    private OracleReading fetchOracle(Period period) {
        String birthday = this.profileManager.getBirthday();
        String gender = this.profileManager.getGender();
        // Birthday is checked first. With both values empty, the saved code is "birthday_needed",
        // and gender is reported only once a birthday exists. No request is sent in either case.
        if (TextUtils.isEmpty(birthday) || TextUtils.isEmpty(gender)) {
            ErrorService errorService = (ErrorService) this.service.findService("errors");
            if (errorService != null) {
                if (TextUtils.isEmpty(birthday)) {
                    errorService.saveLastCode("birthday_needed");
                } else if (TextUtils.isEmpty(gender)) {
                    errorService.saveLastCode("gender_needed");
                }
            }
            return null;
        }
        gender = toGenderName(gender);
        OracleReading oracleReading = fetchOracleFor(period, birthday, gender);

        return oracleReading;
    }

    /**
     * The stored gender is a code. "0" maps to "female" and every other non-null value maps to
     * "male", so "1", "2" and even "" all give "male".
     */
    private static String toGenderName(String gender) {
        if (gender == null) {
            return null;
        } else if (gender.equals("0")) {
            gender = "female";
        } else {
            gender = "male";
        }
        return gender;
    }

    private OracleReading fetchOracleFor(Period period, String birthday, String gender) {
        // Week and month readings ignore gender and always send "unisex". For those periods the
        // user's gender only matters for the emptiness check in fetchOracle.
        if (period == Period.WEEK || period == Period.MONTH) {
            gender = "unisex";
        }
        OracleReading oracle = requestOracle(birthday, period.toString(), gender);
        return oracle;
    }

    private static boolean hasOracleText(OracleReading oracle) {
        // A null reading, null text and an empty string all count as no reading.
        boolean result = oracle != null && oracle.getText() != null && oracle.getText().length() != 0;
        return result;
    }

    private OracleReading requestOracle(String birthday, String period, String gender) {
        RequestManager requestManager = RequestManager.getInstance(context);

        ApiRequest message = new ApiRequest(CommandType.GET_HOROSCOPE);

        message.setStringAttribute(ParamKey.BIRTHDAY, birthday);
        message.setStringAttribute(ParamKey.SEX, gender);
        message.setStringAttribute(ParamKey.PERIOD, period);
        // The current time in milliseconds is sent with every request.
        message.setLongAttribute(ParamKey.TIME, Long.valueOf(System.currentTimeMillis()));

        ApiResponse api_response = null;
        try {
            api_response = requestManager.sendRequest(message);
        } catch (ApiRequestException e) {
            // The exception is logged and swallowed, so api_response stays null and the error code
            // is chosen below.
            Log.w("OracleService", "Oracle request failed", e);
        }


        OracleReading oracle = null;
        if (api_response != null) {
            JSONObject data = api_response.getDataObject();
            try {
                // A JSON error during parsing is treated the same as a missing response.
                oracle = ArrayChecks.fromJson(data);
            } catch (JSONException e) {
                oracle = null;
            }
        }
        // A null reading here covers a failed request, an ApiRequestException, a missing response, and a
        // JSON parse error. The saved code only tells the offline case apart from everything else.
        if (oracle == null) {
            ErrorService errorService = (ErrorService) service.findService("errors");
            if (!ArrayChecks.isOnline(context)) {
                errorService.saveLastCode("nointernet");
            } else {
                errorService.saveLastCode("service_error");
            }
        }
        return oracle;
    }

    @Override
    public final Object getProperty(String key) {
        // This check comes before the pushMorning and exact-key checks, so any key starting with
        // sendSource is always wrapped as content.
        if (key.startsWith("sendSource")) {
            // skip the "sendSource" prefix and its separator
            String suffix = key.substring(11);
            // A suffix that matches no branch gives an empty text. A known but never-fetched
            // suffix gives null. For example, "sendSource.week" yields the suffix "week" and the
            // cached week text.
            String text = "";
            if (suffix.equals("today")) {
                text = today;
            } else if (suffix.equals("week")) {
                text = week;
            } else if (suffix.equals("month")) {
                text = month;
            } else if (suffix.equals("genderFriend")) {
                text = genderFriend;
            } else if (suffix.equals("birthdayFriend")) {
                text = birthdayFriend;
            } else if (suffix.equals("todayFriend")) {
                text = todayFriend;
            } else if (suffix.equals("weekFriend")) {
                text = weekFriend;
            } else if (suffix.equals("monthFriend")) {
                text = monthFriend;
            }
            ContentItem result = new ContentItem(this.getContext().getString(R.string.subject_oracle), text, null, "oracle", ContentType.TEXT);
            return result;
        } else if (key.contains("pushMorning")) {
            // The first twelve characters, the pushMorning prefix plus one separator character,
            // are removed before the rest of the key is forwarded to the push helper.
            String offset = key.substring(12);
            Object result = this.push.getProperty(offset);

            return result;
        } else if (key.equals("today")) {
            return this.today;
        } else if (key.equals("week")) {
            return this.week;
        } else if (key.equals("month")) {
            return this.month;
        } else if (key.equals("genderFriend")) {
            return this.genderFriend;
        } else if (key.equals("birthdayFriend")) {
            return this.birthdayFriend;
        } else if (key.equals("todayFriend")) {
            return this.todayFriend;
        } else if (key.equals("weekFriend")) {
            return this.weekFriend;
        } else if (key.equals("monthFriend")) {
            return this.monthFriend;
        } else {
            return super.getProperty(key);
        }
    }

    @Override
    public final String getName() {
        return "oracle";
    }

    @Override
    public final void setProperty(String key, Object value) {
        String message = key + " = " + value;

        if (key.contains("pushMorning")) {
            String offset = key.substring(12);

            this.push.setProperty(offset, value);
        } else {
            if (key.equals("genderFriend")) {
                // String.valueOf turns a null value into the text "null".
                this.genderFriend = String.valueOf(value);
            } else if (key.equals("birthdayFriend")) {
                if (value instanceof Calendar) {
                    // A Calendar is stored as its epoch milliseconds in string form. For example,
                    // 1 January 1970 00:00 UTC is stored as "0", and that string is later sent as
                    // the friend's birthday.
                    this.birthdayFriend = String.valueOf(((Calendar) value).getTimeInMillis());
                } else {
                    this.birthdayFriend = String.valueOf(value);
                }
            } else {
                super.setProperty(key, value);
            }
            // The registry listener is told about every non-push key, including keys handed to the
            // base adapter. Keys routed to the push helper do not trigger it here.
            if (listener != null) {
                listener.onRegistryUpdated(this);
            }
        }
    }

    @Override
    public final List getTasks() {
        // Returns a fixed-size list whose only task is the push helper.
        return Arrays.asList(new Push[]{push});
    }

    @Override
    public final String getTitle() {
        return "oracle_connect.П" ;
    }

    @Override
    public final void onPause() {
        // Pausing is forwarded only to the push helper.
        this.push.onPause();
    }

}
