/*
 * Keeps the user's profile in step with a remote profile API and exposes profile fields to the
 * rest of the app as named properties and commands. onCreate wires up the settings observer, the
 * account listener, the request error handler and a first-payment receiver, and may schedule an
 * assistant setup task or a deferred profile update. requestProfileUpdate drives loginAndUpdate,
 * which gets a token if none is stored, authenticates, sends and applies the profile, then may
 * start a registry pull and the setup task; a failure reschedules itself through AlarmManager
 * using startIntent. Login replies arrive through onResponse, which stores lastResponse for
 * login() to read. Several preference flags (profileDirty, first_meeting_login_performed,
 * current_assistant_and_suite_id_received, next_profile_update_time) are state shared by these
 * paths.
 */
package com.belvaren.massistant.service;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.common.network.NetworkUtils;
import com.belvaren.massistant.MAssistantApplication;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ErrorHandler;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ProfileRequestListener;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.response.ApiError;
import com.belvaren.massistant.push.EmailRemainderPush;
import com.belvaren.massistant.push.UserAgreementPush;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.location.MAddress;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.profile.AssistantSetupTask;
import com.belvaren.massistant.service.profile.ProfileErrorType;
import com.belvaren.massistant.service.profile.ProfileListener;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.DateUtils;
import com.belvaren.massistant.util.DeferredStartable;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class ProfileService extends ServiceAdapter implements ErrorHandler, ProfileRequestListener, DeferredStartable {
    private AlarmManager alarmManager;
    private AppSettings featureFlags;
    /**
     * Latest parsed LOGIN reply, set in onResponse and read by login(); nothing here clears it, so
     * login() sees whichever LOGIN reply was parsed last.
     */
    private com.belvaren.massistant.service.profile.ProfileResponse lastResponse;
    /**
     * Written under the lock in requestProfileUpdate and read without it in startPendingService, hence
     * volatile.
     */
    private volatile boolean startPending = false;
    /**
     * Intent re-sent by startPendingService and also the target of the update alarm, so
     * setUpdateIntent must run before scheduleProfileUpdate first builds alarmIntent.
     */
    private Intent startIntent;
    /**
     * Built lazily by the first scheduleProfileUpdate call and reused as is afterwards, so a later
     * setUpdateIntent does not change the alarm that was already built.
     */
    private PendingIntent alarmIntent;
    static final String TAG14 = ProfileService.class.getSimpleName();
    /**
     * Observer attached to AssistantSettings in onCreate and removed in onDestroy; the same
     * instance must be used for both calls.
     */
    private final ProfileListener profileListener = new ProfileDirtyListener(this);
    private AccountManager accountManager;
    private com.belvaren.massistant.service.profile.ProfileApi profileApi;
    private com.belvaren.massistant.service.profile.AccountUpdateListener accountListener;
    /**
     * Code checked by confirmEmail; it holds whatever setProperty("confirmCode") last stored, so
     * that property must be set before the eMail.confirm command.
     */
    private String confirmCode;

    private UserAgreementPush userAgreementPush;

    EmailRemainderPush emailRemainderPush;

    private BroadcastReceiver firstPaymentReceiver;
    private Intent variableRegistryIntent;
    /**
     * Most recently created setup task; startPendingService restarts it while isPending() reports
     * true.
     */
    private AssistantSetupTask assistantSetupTask;

    public ProfileService(MAssistantService assistantService) {
        super(assistantService);
    }

    public final void setUpdateIntent(Intent startIntent) {
        this.startIntent = startIntent;
    }

    @Override
    public final void startPendingService() {
        // startPending becomes true only when requestProfileUpdate ran without a network, so
        // re-sending startIntent here retries that update.
        if (startPending) {
            if (startIntent != null) {
                context.startService(startIntent);
            }
        }
        if (assistantSetupTask != null && assistantSetupTask.isPending()) {
            assistantSetupTask.start();
        }
    }

    /**
     * Intent started by startVariableRegistryPull, but only while the variable_registry_pulled
     * preference is false.
     */
    public final void setPullIntent(Intent variableRegistryIntent) {
        this.variableRegistryIntent = variableRegistryIntent;
    }

    @Override
    public final void onCreate() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        final AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        userAgreementPush = new UserAgreementPush(this, service, assistantSettings);

        RegistryManager.getInstance(context).addRegistry(this);

        assistantSettings.setObserver(profileListener);
        profileApi = new com.belvaren.massistant.service.profile.ProfileApi(context, assistantSettings);
        // login() reads lastResponse right after authenticate, so login answers must come here.
        profileApi.setObserver(this);

        accountManager =
                (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        featureFlags = AppSettings.getInstance(context.getApplicationContext());
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // getSystemService may return null; the listener is only attached when a manager exists,
        // and onDestroy checks the same pair before removing it.
        if (accountManager != null) {
            accountListener = new com.belvaren.massistant.service.profile.AccountUpdateListener(assistantSettings);

            // Passing true asks AccountManager to call the listener at once with the current
            // accounts, on the application's handler, as well as on later changes.
            accountManager.addOnAccountsUpdatedListener(accountListener,
                    ((MAssistantApplication) context.getApplicationContext()).getHandler(), true);
        }

        RequestManager rm = RequestManager.getInstance(context);
        // Registers handle() for server errors from every request; onDestroy removes it again.
        rm.addErrorHandler(this);

        emailRemainderPush = new EmailRemainderPush(this, service, assistantSettings);

        firstPaymentReceiver = new FirstPaymentReceiver(this, (byte) 0);

        IntentFilter firstPaymentIntentFilter = new IntentFilter("com.belvaren.massistant.service.ProfileService.FIRST_PAYMENT_INTENT_ACTION");

        // Listens for the first-payment action; onDestroy unregisters this receiver.
        registerReceiver2(firstPaymentReceiver, firstPaymentIntentFilter);

        String firstMeeting = preferenceStore.getString("firstMeeting");

        // Setup is scheduled only when the assistant and suite ids are not yet received and no
        // task exists; if no login has happened yet, the method returns here and also skips the
        // profileDirty check below.
        if (!preferenceStore.getBoolean("current_assistant_and_suite_id_received", false) && assistantSetupTask == null) {
            if (!preferenceStore.getBoolean("first_meeting_login_performed", false)) {
                return;
            }

            assistantSetupTask = new AssistantSetupTask(context, assistantSettings, service.getScheduler());

            // Runs the task 200 ms from now on the service scheduler.
            service.getScheduler()
                    .schedule(assistantSetupTask, Calendar.getInstance().getTimeInMillis() + 200);
        }

        // When firstMeeting is "0" no update is scheduled even if the profile is dirty; otherwise
        // a dirty profile gets scheduleProfileUpdate(-1), which reuses a stored alarm time or
        // picks now plus 10 seconds.
        if ("0".equals(firstMeeting)) {

        } else if (preferenceStore.getBoolean("profileDirty", false)) {
            scheduleProfileUpdate(-1);
        }
    }

    @Override
    public final String getName() {
        return "profile";
    }

    public final AssistantSettings getProfileStore() {
        return AssistantSettings.getInstance(service);
    }

    /**
     * Maps property names onto AssistantSettings fields; an empty name returns null and unknown
     * names go to the superclass.
     */
    @Override
    public final Object getProperty(String propName) {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        if (TextUtils.isEmpty(propName)) {
            return null;
        }

        Object value = null;

        if (propName.equals("name")) {
            value = assistantSettings.getName();
        } else if (propName.equals("gender")) {
            value = assistantSettings.getGender();
        } else if (propName.equals("currentCity")) {
            value = assistantSettings.getCurrentCity();
        } else if (propName.equals("birthday")) {
            value = assistantSettings.getBirthday();
        } else if (propName.equals("birthdayUserDate")) {
            // Built from the stored epoch-millis birthday; null when that value is missing or not
            // numeric.
            value = getFormattedBirthday();
        } else if (propName.equals("location.placeName")) {
            value = assistantSettings.getPlaceName();
        } else if (propName.equals("location.latitude")) {
            float latitude = assistantSettings.getLatitude();
            // A stored coordinate equal to 666 is reported as null; any other value is returned as
            // a Float.
            if (latitude != 666) {
                value = latitude;
            }
        } else if (propName.equals("location.longitude")) {
            float longitude = assistantSettings.getLongitude();
            if (longitude != 666) {
                value = longitude;
            }
        } else if (propName.equals("eMail")) {
            String m = assistantSettings.getEmail();
            // A missing email is returned as "" so callers always receive a String.
            value = String.valueOf(m == null ? "" : m);
        } else if (propName.equals("eMailConfirmed")) {
            value = assistantSettings.isEmailConfirmed();
        } else if (propName.equals("currentAssistantProduct")) {
            value = getCurrentAssistantProduct();
        } else if (propName.equals("agreementAccepted")) {
            value = assistantSettings.isAgreementAccepted();
        } else if ("rawBirthday".equals(propName)) {
            value = assistantSettings.getBirthday();
        } else if ("rawGender".equals(propName)) {
            value = assistantSettings.getGender();
        } else {
            value = super.getProperty(propName);
        }

        return value;
    }

    /**
     * Returns null when the stored value cannot be read, is absent, or is not an Assistant.
     */
    private Assistant getCurrentAssistantProduct() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);

        Serializable value = null;
        try {
            value = preferenceStore.getSerializable("current_assistant_product");
        } catch (IOException e) {
            return null;
        }

        if (value == null) {
            return null;
        }

        Assistant assistant = null;
        if (value instanceof Assistant) {
            assistant = (Assistant) value;
        } else {
            return null;
        }
        return assistant;
    }

    /**
     * Dispatches named commands; "eMail.confirm" is matched before the dotted branch, and dotted
     * commands other than the four "isAdequate" checks fall through to the superclass.
     */
    @Override
    public final Object handleCommand(String command, Object arg) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        if (command.equals("login")) {
            return login();
        } else if (command.equals("loginAndUpdate")) {
            return loginAndUpdate();
        } else if (command.equals("eMail.confirm")) {
            return confirmEmail();
        } else if (command.equals("sendConfirmCode")) {
            return sendConfirmCode();
        } else if (command.equals("isCurrentAssistantAvailable")) {
            return preferences.hasKey("current_assistant_product");
        } else if (command.contains(".")) {
            // The regex splits on a literal dot: "gender.isAdequate" gives ["gender",
            // "isAdequate"], while "name." gives ["name"] because split drops trailing empty
            // parts, so it returns false.
            String[] params = command.split("\\.");
            if (params.length < 2) {
                return false;
            }
            if (params[1].equals("isAdequate")) {
                if ("name".equals(params[0])) {
                    if (assistantSettings.getName() == null) {
                        return false;
                    }
                    return true;
                } else if ("gender".equals(params[0])) {
                    if (assistantSettings.getGender() == null) {
                        return false;
                    }
                    return true;
                } else if ("birthday".equals(params[0])) {
                    if (assistantSettings.getBirthday() == null) {
                        return false;
                    }
                    return true;
                } else if ("location".equals(params[0])) {
                    // Location counts as adequate only when neither coordinate equals 666.
                    if (assistantSettings.getLongitude() == 666 ||
                            assistantSettings.getLatitude() == 666) {
                        return false;
                    }
                    return true;
                }
            }
        } else if (command.equals("hasLocation")) {
            // Tests the stored city id, not the coordinates used by location.isAdequate.
            if (assistantSettings.getCityId() == null) {
                return false;
            } else {
                return true;
            }
        }
        return super.handleCommand(command, arg);
    }

    /**
     * On success the email is marked unconfirmed so the new code must be checked via
     * eMail.confirm; on failure the flag is left as is and false is returned.
     */
    private boolean sendConfirmCode() {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        try {
            profileApi.sendCode();
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            return false;
        }
        assistantSettings.setEmailConfirmed(false);
        return true;
    }

    /**
     * Synchronized on this instance like login and requestProfileUpdate, which calls it while
     * holding the same lock. A missing token must first be fetched; a failed fetch or
     * authentication returns false before the pull and setup steps, but those steps still run when
     * only the profile update fails.
     */
    private synchronized boolean loginAndUpdate() {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        if (assistantSettings.getToken() == null) {
            if (!fetchProfile()) {
                return false;
            }
        }
        try {
            profileApi.authenticate(service);
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            return false;
        }

        boolean appliedResponse = fetchAndApplyProfile();

        startVariableRegistryPull();

        scheduleAssistantSetup();

        return appliedResponse;
    }

    private void startVariableRegistryPull() {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        if (!preferences.getBoolean("variable_registry_pulled", false)) {
            if (variableRegistryIntent != null) {
                service.startService(variableRegistryIntent);
            }
        }
    }

    /**
     * Returns true only when the response carries a token, which is then stored; an API failure or
     * a token-less reply returns false.
     */
    private boolean fetchProfile() {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        com.belvaren.massistant.service.profile.ProfileResponse response;

        try {
            response = profileApi.fetchProfile(service, assistantSettings);
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            e.printStackTrace();
            return false;
        }

        String token = response.getToken();

        boolean profileApplied = false;
        if (token != null) {
            assistantSettings.setToken(token);
            profileApplied = true;
        }
        return profileApplied;
    }

    /**
     * Authenticates and turns the LOGIN reply into a ProfileStatus string; synchronized so it does
     * not interleave with loginAndUpdate.
     */
    private synchronized String login() {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        // Set before authenticating, so even a failed attempt lets onCreate and
        // scheduleAssistantSetup go on to schedule the setup task.
        preferences.putBoolean("first_meeting_login_performed", true);

        try {
            profileApi.authenticate(service);
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            return ProfileStatus.ERROR.toString();
        }

        // The result comes from lastResponse, which onResponse sets for LOGIN replies. If
        // none has arrived, the result stays ERROR and no setup is scheduled.
        String result = ProfileStatus.ERROR.toString();
        if (lastResponse != null) {
            // MERGE and LOGIN start the registry pull; CREATE does not.
            switch (lastResponse.getStatus()) {
                case merge:
                    result = ProfileStatus.MERGE.toString();
                    startVariableRegistryPull();
                    break;
                case login:
                    result = ProfileStatus.LOGIN.toString();
                    startVariableRegistryPull();
                    break;
                case create:
                    result = ProfileStatus.CREATE.toString();
                    break;
                default:
                    String status = "Unexpected response status: " + lastResponse.getStatus();
                    break;
            }
            scheduleAssistantSetup();
            // The force_first_meeting flag overrides the result to CREATE, after the pull and the
            // setup scheduling have already run.
            if (featureFlags.getBoolean("force_first_meeting")) {
                result = ProfileStatus.CREATE.toString();
            }
        }
        return result;
    }

    /**
     * Schedules a new setup task 200 ms ahead only if ids are still missing and a login has been
     * made; each qualifying call creates a new task and replaces the field.
     */
    private void scheduleAssistantSetup() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        final AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        if (!preferenceStore.getBoolean("current_assistant_and_suite_id_received", false) &&
                preferenceStore.getBoolean("first_meeting_login_performed", false)) {
            assistantSetupTask = new AssistantSetupTask(context, assistantSettings, service.getScheduler());

            service.getScheduler().schedule(assistantSetupTask, Calendar.getInstance().getTimeInMillis() + 200);
        }
    }

    /**
     * Sends the current settings through updateProfile and applies the reply; returns true on
     * success and false on any ProfileApiException.
     */
    private boolean fetchAndApplyProfile() {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        boolean profileFetched = false;

        com.belvaren.massistant.service.profile.ProfileResponse response;

        try {
            response = profileApi.updateProfile(service, assistantSettings);
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            e.printStackTrace();
            if (e.getErrorType() == ProfileErrorType.SERVER_RETURNED_ERROR_RESPONSE_PROBLEM) {
                ApiError apiError = e.getApiError();
            }
            return profileFetched;
        }

        applyResponse(response);
        profileFetched = true;

        return profileFetched;
    }

    /**
     * A null response is ignored. For merge, a non-null token replaces the stored one; for every
     * status, the response data is then saved as credentials on the service handler.
     */
    private void applyResponse(com.belvaren.massistant.service.profile.ProfileResponse response) {
        String token;
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        if (response != null) {
            switch (response.getStatus()) {
                case merge:
                    token = response.getToken();
                    if (token != null) {
                        assistantSettings.setToken(token);
                    }
                default:
                    break;
            }
            token = response.getData();
            assistantSettings.saveCredentials(service.getHandler(), token);
        }
    }

    /**
     * Returns "confirmed" for any non-null reply, refreshing the profile only when it carries a
     * non-empty token; a NOT_FOUND error gives "not_found", and every other failure gives "error".
     */
    private String confirmEmail() {
        String status = "confirmed";

        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        ApiError error = null;

        com.belvaren.massistant.service.profile.ProfileResponse response = null;
        try {
            response = profileApi.checkConfirmCode(confirmCode);
        } catch (com.belvaren.massistant.service.profile.ProfileApiException e) {
            error = e.getApiError();
        }

        if (response != null) {
            String token = response.getToken();
            if (!TextUtils.isEmpty(token)) {
                assistantSettings.setToken(token);
                fetchAndApplyProfile();
            }
        } else {
            if (error != null) {
                if (error.getCode() == com.belvaren.massistant.response.ErrorCode.NOT_FOUND) {
                    status = "not_found";
                } else {
                    status = "error";
                }
            } else {
                status = "error";
            }
        }
        return status;
    }

    /**
     * Most branches cast value to String, so a value of another type throws ClassCastException;
     * location needs an MAddress and is ignored otherwise.
     */
    @Override
    public final void setProperty(String propName, Object value) {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);

        if (TextUtils.isEmpty(propName)) {
        } else if (propName.equals("name")) {
            assistantSettings.setName((String) value);
        } else if (propName.equals("gender")) {
            assistantSettings.setGender((String) value);
        } else if (propName.equals("location")) {
            if (value instanceof MAddress) {
                MAddress location = (MAddress) value;
                AssistantSettings s = AssistantSettings.getInstance(service);

                String message = "Save Location: " + location.getLocality();
                String country = location.getCountryName();
                String countryCode = location.getCountryCode();
                String city = location.getLocality();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                service.findService("city");
                // The stored city name is derived from the locality by CityService, while the raw
                // locality is saved alongside it.
                String cityName = CityService.extractCityName(city);
                s.saveLocation(service, country, countryCode, city,
                        cityName, latitude, longitude);
            }
        } else if (propName.equals("birthday")) {
            if (value instanceof String) {
                assistantSettings.setBirthday((String) value);
            } else if (value instanceof Calendar) {
                // A Calendar is stored as an epoch-millis string, the same form
                // getFormattedBirthday parses back.
                assistantSettings.setBirthday(String.valueOf(((Calendar) value).getTimeInMillis()));
            }
        } else if (propName.equals("eMail")) {
            assistantSettings.setEmail((String) value);
        } else if (propName.equals("eMailConfirmed")) {
            // Boolean.valueOf is true only for "true" in any case, so "yes" or null stores false.
            assistantSettings.setEmailConfirmed(Boolean.valueOf((String) value));
        } else if (propName.equals("confirmCode")) {
            confirmCode = (String) value;
        } else if (propName.equals("agreementAccepted")) {
            Boolean agreementAccepted = Boolean.valueOf((String) value);
            // Acceptance only moves one way here: "false" does not revoke it. On acceptance the
            // registry listener is told and the agreement push is turned off.
            if (agreementAccepted) {
                assistantSettings.acceptAgreement();
                if (listener != null) {
                    listener.onRegistryUpdated(this);
                }
                userAgreementPush.setEnabled(false);
            }
        } else {
            super.setProperty(propName, value);
        }
    }

    @Override
    public final void onPause() {
        userAgreementPush.onPause();
        emailRemainderPush.onPause();
        // Also clears RequestManager's server-unavailable state, so requests made after a pause
        // are not blocked by it.
        RequestManager.getInstance(context).clearServerUnavailable();
    }

    /**
     * Undoes the registrations made in onCreate, then clears the AssistantSettings instance.
     */
    @Override
    public final void onDestroy() {
        RequestManager.getInstance(context).removeErrorHandler(this);

        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        unregisterReceiver2(firstPaymentReceiver);
        if (accountManager != null && accountListener != null) {
            accountManager.removeOnAccountsUpdatedListener(accountListener);
        }
        if (assistantSettings != null) {
            assistantSettings.removeObserver(profileListener);
            AssistantSettings.clear();
        }
        super.onDestroy();
    }

    /**
     * The stored birthday must be epoch millis; Long.parseLong throws NumberFormatException for
     * null or non-numeric text, which yields null.
     */
    private String getFormattedBirthday() {
        AssistantSettings assistantSettings = AssistantSettings.getInstance(service);
        String birthday = null;
        try {
            Calendar calendar = DateUtils.nowGmt();
            calendar.setTimeInMillis(Long.parseLong(assistantSettings.getBirthday()));
            // Formats as two-digit day, full localized month name and four-digit year.
            birthday = DateUtils.formatLocalized(context, calendar.getTime(), "dd MMMM yyyy");
        } catch (NumberFormatException ignored) {
        }
        return birthday;
    }

    /**
     * A negative argument reuses the stored alarm time, or now plus 10 s if none. A non-negative
     * one targets now plus seconds but keeps an earlier stored time: with 1 h stored, 10800 leaves
     * it and returns, while with 5 h stored, 10800 moves the alarm to 3 h.
     */
    final void scheduleProfileUpdate(int seconds) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        long currentNextUpdateMillis = preferences.getLong("next_profile_update_time", -1);
        Calendar newAlarmTime = Calendar.getInstance(Locale.getDefault());
        if (seconds < 0) {

            if (currentNextUpdateMillis == -1) {
                newAlarmTime.add(Calendar.SECOND, 10);
            } else {
                newAlarmTime.setTimeInMillis(currentNextUpdateMillis);
            }
        } else {
            newAlarmTime.add(Calendar.SECOND, seconds);
            if (currentNextUpdateMillis != -1) {
                if (currentNextUpdateMillis > newAlarmTime.getTimeInMillis()) {
                } else {
                    newAlarmTime.setTimeInMillis(currentNextUpdateMillis);

                    return;
                }
            }
        }
        // A target already in the past, such as an old stored time, is pushed to now plus 10 s.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        if (now.getTimeInMillis() > newAlarmTime.getTimeInMillis()) {
            now.add(Calendar.SECOND, 10);
            newAlarmTime.setTimeInMillis(now.getTimeInMillis());
        }

        String date = String.valueOf(DateFormat.format("yyy-MMM-dd hh:mm:ss aa", Calendar.getInstance()));
        String alarmDate = String.valueOf(DateFormat.format("yyy-MMM-dd hh:mm:ss aa", newAlarmTime));
        // The chosen time is saved first, so later calls compare against it.
        preferences.putLong("next_profile_update_time", newAlarmTime.getTimeInMillis());
        // RTC uses wall-clock time and does not wake the device; the alarm starts the service with
        // startIntent.
        alarmManager.set(AlarmManager.RTC,
                newAlarmTime.getTimeInMillis(),
                alarmIntent == null ? (alarmIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT)) : alarmIntent);
    }

    /**
     * Removes the stored alarm time and marks the profile dirty before trying, so a failure
     * schedules a fresh alarm 3 h ahead instead of keeping an older time. Success clears the dirty
     * flag; with firstMeeting "0" it returns false and leaves the profile dirty.
     */
    public final synchronized boolean requestProfileUpdate() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        startPending = false;

        preferenceStore.remove("next_profile_update_time");
        preferenceStore.putBoolean("profileDirty", true);

        boolean result = false;
        if (NetworkUtils.isConnected(context)) {
            if ("0".equals(preferenceStore.getString("firstMeeting"))) {
            } else {
                result = loginAndUpdate();
                if (!result) {
                    scheduleProfileUpdate(10800); // 3 hours
                } else {
                    preferenceStore.putBoolean("profileDirty", false);
                }
            }
        } else {
            // Offline: startPendingService re-sends startIntent on the next start instead of retrying here.
            startPending = true;
        }
        return result;
    }

    /**
     * Returns true only when the error is consumed. UNAUTHORIZED on LOGIN clears profile_api_host
     * and resets the login backoff and returns false; on other request types it re-authorizes and
     * returns true. Other error codes return false.
     */
    @Override
    public final boolean handle(ServerErrorException error, ApiRequest message) {
        boolean disposed = false;

        PreferenceStore preferences = PreferenceStore.getInstance(context);

        if (error.getError().getCode() == com.belvaren.massistant.response.ErrorCode.UNAUTHORIZED) {
            if (message.getType() == CommandType.LOGIN) {
                preferences.putString("profile_api_host", null);
                RequestManager.getInstance(context).resetLoginBackoff();
            } else {
                profileApi.reauthorize(service, this);
                disposed = true;
            }
        }

        return disposed;
    }

    /**
     * LOGIN replies set lastResponse and store a non-empty token, and a merge status starts
     * mergeAccounts; a parse failure leaves lastResponse unchanged. UPDATE_PROFILE replies are
     * applied, RETRIEVE_PROFILE replies go to retrieveProfile followed by setup scheduling, and
     * any other type throws.
     */
    @Override
    public final void onResponse(ApiRequest message, com.belvaren.massistant.api.ApiResponse response) {
        switch (message.getType()) {
            case LOGIN:
                com.belvaren.massistant.service.profile.ProfileResponse profileResponse = null;
                try {
                    profileResponse = com.belvaren.massistant.service.profile.ProfileResponse.fromLoginJson(response.toJsonString());
                } catch (JSONException e) {
                    break;
                }
                lastResponse = profileResponse;
                if (!TextUtils.isEmpty(profileResponse.getToken())) {
                    AssistantSettings.getInstance(context).setToken(profileResponse.getToken());
                }
                switch (profileResponse.getStatus()) {
                    case merge:
                        profileApi.setObserver(this);
                        profileApi.mergeAccounts(service, this);
                        break;
                    default:
                        break;
                }
                break;
            case UPDATE_PROFILE:
                com.belvaren.massistant.service.profile.ProfileResponse profileJsonResponse = null;
                try {
                    profileJsonResponse = com.belvaren.massistant.service.profile.ProfileResponse.fromUpdateJson(response.toJsonString());
                } catch (JSONException e) {
                    break;
                }

                applyResponse(profileJsonResponse);
                break;

            case RETRIEVE_PROFILE:
                boolean result = profileApi.retrieveProfile(service, response.toJsonString());
                scheduleAssistantSetup();
                break;

            default:
                throw new IllegalArgumentException("Unexpected request type " + message.getType());
        }
    }

    @Override
    public final void onError(ApiRequest message, com.belvaren.massistant.api.ApiRequestException error) {
    }

    /**
     * Only agreementAccepted is honored; its value must be a String, and only "true" accepts the
     * agreement.
     */
    @Override
    public final void saveAll(Map map) {
        if (map.containsKey("agreementAccepted")) {
            Boolean e = Boolean.valueOf((String) map.get("agreementAccepted"));
            if (e) {
                AssistantSettings settings = AssistantSettings.getInstance(context);
                settings.acceptAgreement();
                userAgreementPush.setEnabled(false);
            }
        }
    }

    /**
     * Reports agreementAccepted as a Boolean, while saveAll expects it back as a String.
     */
    @Override
    public final Map loadAll() {
        AssistantSettings settings = AssistantSettings.getInstance(context);
        Map props = new HashMap();
        props.put("agreementAccepted", settings.isAgreementAccepted());
        return props;
    }

    /**
     * Clears the ids-received flag and always schedules a new setup task 200 ms ahead, without the
     * login check scheduleAssistantSetup applies, then resets the assistant name to its default
     * string.
     */
    public final void resetAssistantSetup() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        final AssistantSettings assistantSettings = AssistantSettings.getInstance(context);
        preferenceStore.putBoolean("current_assistant_and_suite_id_received", false);

        assistantSetupTask = new AssistantSetupTask(context, assistantSettings, service.getScheduler());

        service.getScheduler()
                .schedule(assistantSetupTask, Calendar.getInstance().getTimeInMillis() + 200);

        assistantSettings.setAssistantName(context.getString(R.string.api_assistant_name_default));
    }
}
