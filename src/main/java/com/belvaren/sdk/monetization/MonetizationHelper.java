/*
 * Gathers device, manifest and account data for the monetization code, and makes blocking HTTP GET
 * and POST calls. TelephonyManager lookups return "0" instead of throwing. Manifest lookups read
 * the application's meta-data bundle and fall back to null or a default. Account lookups list
 * accounts of type "com.google" through AccountManager. The static manualPromotionId is shared
 * across the process and conflicts with a non-empty PROMOTION_ID manifest entry.
 */
package com.belvaren.sdk.monetization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belvaren.sdk.monetization.billing.TransactionLog;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.error.PromotionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class MonetizationHelper {
    private Context context;
    /**
     * Public and static, so any caller can set it; getPromotionId prefers it over the manifest,
     * but throws if the manifest also holds a non-empty value.
     */
    public static String manualPromotionId = null;

    public MonetizationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the first three characters of the SIM operator code (MCC plus MNC); for example,
     * "12345" gives "123".
     */
    public final String getMcc() {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every state other than SIM_STATE_READY counts as missing; the "0" set below then
            // fails the length test, so the method returns "0".
            boolean simMissing = tManager.getSimState() != TelephonyManager.SIM_STATE_READY;
            String numeric;
            if (simMissing) {
                numeric = "0";
            } else {
                numeric = tManager.getSimOperator();
            }
            // Requiring at least four characters leaves at least one character for getMnc; a null
            // or shorter operator string gives "0".
            return numeric != null && numeric.length() >= 4 ? numeric.substring(0, 3) : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Uses the same checks as getMcc but returns everything after the third character, so "12345"
     * gives "45"; the two results joined rebuild the operator string.
     */
    public final String getMnc() {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean simMissing = tManager.getSimState() != TelephonyManager.SIM_STATE_READY;
            String numeric;
            if (simMissing) {
                numeric = "0";
            } else {
                numeric = tManager.getSimOperator();
            }
            return numeric != null && numeric.length() >= 4 ? numeric.substring(3) : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * "0" is returned only when an exception is thrown; a null device id from the platform is
     * passed through as is.
     */
    public final String getDeviceId2() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Same rule as getDeviceId2: an exception gives "0", while a null line number is returned as
     * null.
     */
    public final String getPhoneNumber() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Makes a blocking GET with a new DefaultHttpClient on each call. For status 200 the body is
     * returned; for any other status the result is an empty string. Protocol and I/O errors become
     * a MonetizationException. The finally block shuts down the connection manager on every path.
     */
    public static String httpGet(String url) throws MonetizationException {
        StringBuilder builder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                String line;
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                String message = "Failed to get http content for " + url;
            }
        } catch (ClientProtocolException e) {
            String message = "Failed to get http content for " + url + ", " + e.toString();
            throw new MonetizationException("Confirmation failed: " + e.toString(), (byte) 0);
        } catch (IOException e) {
            String message = "Failed to get http content for " + url + ", " + e.toString();
            throw new MonetizationException("Confirmation failed: " + e.toString(), (byte) 0);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return builder.toString();
    }

    /**
     * Returns the PAYPAL_LIVE_ID meta-data string, or null if it is absent or the manifest can't
     * be read.
     */
    public final String getPaypalLiveId() {
        return getMetaData("com.belvaren.sdk.monetization.PAYPAL_LIVE_ID");
    }

    public final boolean isPaypalSandboxEnabled() {
        Boolean setting = getBooleanParam("com.belvaren.sdk.monetization.PAYPAL_SANDBOX_ENABLED", false);
        return setting.booleanValue();
    }

    /**
     * Order of resolution: a manual id together with a non-empty manifest value throws; a manual
     * id alone wins; a null manifest value throws; otherwise the manifest value is returned, even
     * if it is empty.
     */
    public final String getPromotionId() throws PromotionException {
        String meta = getMetaData("com.belvaren.sdk.monetization.PROMOTION_ID");
        if (MonetizationHelper.manualPromotionId != null && meta != null && meta.length() > 0) {
            throw new PromotionException("Unable to configure PROMOTION_ID both manually and via manifest. " + "Expected parameter: com.belvaren.sdk.monetization.PROMOTION_ID");
        }
        if (MonetizationHelper.manualPromotionId != null) {
            return MonetizationHelper.manualPromotionId;
        }
        if (meta == null) {
            throw new PromotionException("PROMOTION_ID is not configured in manifest. " + "Expected parameter: com.belvaren.sdk.monetization.PROMOTION_ID");
        }
        return meta;
    }

    /**
     * Reads the flag straight from metaData. A missing key gives false through Bundle.getBoolean,
     * and a missing package or null metaData bundle is caught and also gives false.
     */
    public final boolean isServerNotificationForbidden() {
        try {
            ApplicationInfo manifest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return manifest.metaData.getBoolean("com.belvaren.sdk.monetization.APP_SERVER_NOTIFICATION_FORBIDDEN");
        } catch (PackageManager.NameNotFoundException e) {
            DonateDataService.class.toString();
            String message = "Failed to load meta-data, NameNotFound: " + e.getMessage();
        } catch (NullPointerException e) {
            DonateDataService.class.toString();
            String message = "Failed to load meta-data, NullPointer: " + e.getMessage();
        }
        return false;
    }

    /**
     * Works like httpGet, except nameValuePairs is sent as a form-URL-encoded POST body. An
     * UnsupportedEncodingException from the entity is an IOException, so it is also turned into a
     * MonetizationException.
     */
    public static String httpPost(String url, List nameValuePairs) throws MonetizationException {
        StringBuilder builder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                DonateDataService.class.toString();
            }
        } catch (ClientProtocolException e) {
            DonateDataService.class.toString();
            e.toString();
            throw new MonetizationException("Confirmation failed: " + e.toString(), (byte) 0);
        } catch (IOException e) {
            DonateDataService.class.toString();
            e.toString();
            throw new MonetizationException("Confirmation failed: " + e.toString(), (byte) 0);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return builder.toString();
    }

    /**
     * The URL set in the preferences "monetization" (key "server_url") wins. Otherwise, when
     * TEST_MODE is absent or unreadable the production URL is used.
     */
    public final String getServerUrl() {
        String url = context.getSharedPreferences("monetization", Context.MODE_PRIVATE).getString("server_url", null);
        if (url != null) {
            return url;
        }
        // A readable metaData bundle with no TEST_MODE key also gives false, because
        // Bundle.getBoolean returns false for a missing key.
        Boolean testMode = getBooleanParam("com.belvaren.sdk.monetization.TEST_MODE", false);
        if (testMode.booleanValue()) {
            return "http://monetization.test.payments.example";
        } else {
            return "https://monetization.payments.example";
        }
    }

    /**
     * Returns null when the package info or metaData bundle is missing; every exception, including
     * a missing package, is swallowed.
     */
    private String getMetaData(String name) {
        String meta = null;
        try {
            ApplicationInfo manifest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (manifest != null && manifest.metaData != null) {
                meta = manifest.metaData.getString(name);
            }
        } catch (Exception e) {
            DonateDataService.class.toString();
            String message = "Failed to load meta-data for param " + name + ", error: " + e.getMessage();
        }
        return meta;
    }

    /**
     * defaultValue is used only when the package info or metaData bundle is missing or an
     * exception is thrown. When the bundle exists but the key does not, Bundle.getBoolean gives
     * false, not defaultValue.
     */
    private Boolean getBooleanParam(String param, Boolean defaultValue) {
        Boolean resultValue = defaultValue;
        try {
            ApplicationInfo manifest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (manifest != null && manifest.metaData != null) {
                resultValue = manifest.metaData.getBoolean(param);
            }
        } catch (Exception e) {
            String message = "getBooleanParamFromManifest for parameter " + param + ", ex=" + e.toString();
        }
        return resultValue;
    }

    /**
     * Accepts only a string of exactly three space-separated tokens whose middle token is 36
     * characters long. A double space adds an empty token, so "a  b c" splits into four tokens and
     * fails. A null string gives false.
     */
    public static boolean isValidTransactionId(String transactionId) {
        boolean valid = false;
        if (transactionId != null) {
            String[] tokens = transactionId.split(" ");
            if (tokens.length == 3 && tokens[1].length() == 36) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Returns the first loaded account name, or defaultAccount if loading failed (null) or no
     * accounts were found.
     */
    public final String getPrimaryAccount(String defaultAccount) {
        List names = loadAccountNames();
        return names != null && names.size() != 0 ? (String) names.get(0) : defaultAccount;
    }

    // Joins all account names with ';', or returns defaultValue if they cannot be loaded.
    public final String getAccountNames(String defaultValue) {
        List names = loadAccountNames();
        if (names != null) {
            String result = "";
            String name;
            // The update clause appends name after the loop body, and the body adds ';' first
            // whenever result is non-empty. So ["a@x","b@y"] gives "a@x;b@y", and an empty list
            // gives "".
            for (Iterator iter = names.iterator(); iter.hasNext(); result = (new StringBuilder(String.valueOf(result))).append(name).toString()) {
                name = (String) iter.next();
                if (result.length() > 0) {
                    result = (new StringBuilder(String.valueOf(result))).append(";").toString();
                }
            }

            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * Keeps the full account names in AccountManager's order. A name made only of '@' characters
     * splits into an empty array and is skipped.
     */
    private List loadAccountNames() {
        List<String> resultList;
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            resultList = new LinkedList<String>();
            Account[] accountArray = accounts;
            int count = accountArray.length;
            for (int index = 0; index < count; ++index) {
                Account account = accountArray[index];
                String[] tokens = account.name.split("@");
                if (tokens.length > 0 && tokens[0] != null) {
                    resultList.add(account.name);
                    String message = "Account name: " + account.name;
                }
            }
        } catch (Exception e) {
            // The failure is logged through TransactionLog and null is returned, which
            // getPrimaryAccount and getAccountNames treat as a signal to use their default.
            TransactionLog.logEvent(context, "", "", "getAccountsNames error: " + e.toString(), true);
            return null;
        }
        return resultList;
    }

    /**
     * True if either a MOBILE or a WIFI entry reports connected; other network types are ignored.
     */
    public final boolean isNetworkAvailable() {
        return isNetworkTypeConnected("MOBILE") || isNetworkTypeConnected("WIFI");
    }

    /**
     * Returns isConnected of the first NetworkInfo whose type name matches, ignoring case; later
     * entries with the same name are never checked, and no match gives false.
     */
    private boolean isNetworkTypeConnected(String type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = manager.getAllNetworkInfo();
        NetworkInfo[] networkInfos = info;
        int count = networkInfos.length;
        int index = 0;
        while (index < count) {
            NetworkInfo networkInfo = networkInfos[index];
            if (networkInfo.getTypeName().equalsIgnoreCase(type)) {
                return networkInfo.isConnected();
            }
            ++index;
        }
        return false;
    }
}
