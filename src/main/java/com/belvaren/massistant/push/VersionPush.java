/*
 * Checks a server for a newer app version and stores the result in PreferenceStore. onCreate saves
 * the market id as CURRENT_AD_ID and, when the stored offered version is absent or equals the
 * installed one, clears updateImportance, updateUrl and versionName. refresh builds a GET_VERSION
 * request from the market, the installed version and the app domain, then sends it through
 * RequestManager. It maps the reply's status to an ImportanceLevel, passes the matching dialog to
 * recordDialogShown, and writes updateImportance, updateUrl and versionName. isEnabled and isReady
 * are fixed to true.
 */
package com.belvaren.massistant.push;

import android.text.TextUtils;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ParamKey;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.response.ApiError;
import com.belvaren.massistant.response.ErrorCode;
import com.belvaren.massistant.push.model.ImportanceLevel;
import com.belvaren.massistant.push.model.VersionInfo;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.VersionsService;
import com.belvaren.massistant.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionPush extends Push {
    private static final String TAG = VersionPush.class.getName();

    public VersionPush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.versions_pushnew);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        PreferenceStore preferences = PreferenceStore.of(context);
        // the market this build is for (massistant.properties AD_ID), which the version check names
        preferences.put("CURRENT_AD_ID", AppConfig.getInstance(context).getString("AD_ID", "google"));
        // This versionName is the version the server last offered, saved by refresh, not the
        // installed one.
        String versionName = preferences.getString("versionName", null);
        String currentVersionName = VersionsService.getVersionName(context);
        // Example: a stored "2.1" with an installed "2.1" means the offered update is already
        // installed, so the pending update is cleared; a stored "2.2" with an installed "2.1"
        // keeps it. With no stored value, the keys are reset to their empty state.
        if (currentVersionName != null && (versionName == null || currentVersionName.equals(versionName))) {
            preferences.put("updateImportance", ImportanceLevel.NONE.toString());
            preferences.put("updateUrl", "");
            // The cast selects the String overload of put so that a null value can be passed.
            preferences.put("versionName", (String) null);
        }
    }

    @Override
    public final int getRawResId() {
        return 0;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_VERSION_PUSH";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void refresh() {
        ApiResponse response;
        ApiError error;
        // These are the values written back when the server gives no usable data: NONE importance,
        // an empty url and no version name.
        ImportanceLevel importance = ImportanceLevel.NONE;
        String url = "";
        String appVersion = null;
        RequestManager requestManager = RequestManager.getInstance(context);
        PreferenceStore preferences = PreferenceStore.of(context);
        String adId = preferences.getString("CURRENT_AD_ID", null);
        String versionName = VersionsService.getVersionName(context);
        String domain = context.getString(R.string.app_domain);
        ApiRequest message = null;
        // The request is built only when all three values are non-empty; otherwise message stays
        // null and refresh ends without touching preferences.
        if (!(TextUtils.isEmpty(adId) || TextUtils.isEmpty(versionName) || TextUtils.isEmpty(domain))) {
            message = new ApiRequest(CommandType.GET_VERSION);
            message.setStringAttribute(ParamKey.DOMAIN, domain);
            message.setStringAttribute(ParamKey.VERSION, versionName);
            message.setStringAttribute(ParamKey.MARKET, adId);
        }
        if (message != null) {
            try {
                response = requestManager.sendRequest(message);
                error = null;
            } catch (ServerErrorException e) {
                error = e.getError();
                response = null;
                if (error.getCode() == ErrorCode.NOT_MODIFIED) {
                    // version is up to date
                    error.logError();
                } else if (error.getCode() == ErrorCode.NOT_FOUND) {
                    // version data is missing or damaged
                    error.logError();
                }
            } catch (ApiRequestException e) {
                // With both response and error null, the check below skips every write, so a
                // request that failed leaves the stored update data as it was.
                error = null;
                response = null;
            }

            if (!(response == null && error == null)) {
                VersionInfo versionInfo = null;
                if (response != null) {
                    // A response without a data object leaves versionInfo null, which ends in the
                    // same NONE defaults as a server error.
                    if (response.getDataObject() != null) {
                        try {
                            JSONObject data = response.getDataObject();
                            versionInfo = new VersionInfo();
                            data.getString("description");
                            versionInfo.setVersion(data.getString("version"));
                            versionInfo.setUrl(data.getString("url"));
                            // Only the exact strings "critical" and "non-critical" raise the
                            // importance; any other status maps to NONE.
                            String status = data.getString("status");
                            if (status != null) {
                                if (status.equals("critical")) {
                                    versionInfo.setImportance(ImportanceLevel.CRITICAL);
                                } else if (status.equals("non-critical")) {
                                    versionInfo.setImportance(ImportanceLevel.NON_CRITICAL);
                                } else {
                                    versionInfo.setImportance(ImportanceLevel.NONE);
                                }
                            } else {
                                versionInfo.setImportance(ImportanceLevel.NONE);
                            }
                        } catch (JSONException e) {
                            // Malformed data returns before any preference write, so a broken
                            // reply keeps the previously stored values.
                            return;
                        }
                    }
                }
                if (versionInfo != null) {
                    appVersion = versionInfo.getVersion();
                    // If the version is null, url and importance keep their NONE defaults and
                    // versionName is not written.
                    if (appVersion != null) {
                        url = versionInfo.getUrl();
                        importance = versionInfo.getImportance();
                        if (importance != null && url != null) {
                            // Only NON_CRITICAL and CRITICAL keep the server url, and each passes
                            // its own dialog resource, versions_pushnew or versions_pushmostnew,
                            // to recordDialogShown.
                            switch (importance) {
                                case NON_CRITICAL:
                                    recordDialogShown(R.raw.versions_pushnew);
                                    break;
                                case CRITICAL:
                                    recordDialogShown(R.raw.versions_pushmostnew);
                                    break;
                                default:
                                    // Any other level clears the url but leaves appVersion set, so
                                    // versionName is still stored below.
                                    importance = ImportanceLevel.NONE;
                                    url = "";
                                    break;
                            }
                        } else {
                            // A missing url or importance discards the whole offer, and because
                            // appVersion becomes null, the versionName key is left unchanged.
                            url = "";
                            importance = ImportanceLevel.NONE;
                            appVersion = null;
                        }
                    }
                }
                preferences = PreferenceStore.of(context);
                // importance cannot be null here, because the only branch that could leave it null
                // resets it to NONE.
                preferences.put("updateImportance", importance.toString());
                preferences.put("updateUrl", url);
                // A null version leaves the previous versionName in place instead of clearing it;
                // onCreate clears it once the offered version is the installed one.
                if (appVersion != null) {
                    preferences.put("versionName", appVersion);
                }
            }
        }
    }
}
