/*
 * Wraps the app's HTTP API on Apache HttpClient and returns response bodies as byte arrays. Most
 * public methods put the token in a query string, append it to the stored API host from getApiUrl,
 * and call sendRequest, which runs executeRequest on the non-redirecting client. The host is kept
 * in the preference store under "profile_api_host" and is written by executeRequest, from the
 * first 200 response or from a 301 on the login request. Until a host is stored, only login,
 * download, post and get can run; the other endpoint methods throw ApiUrlNotSetException.
 * getAssistants goes through fetchWithCache, which keeps a file copy and a fetch timestamp per
 * language.
 */
package com.belvaren.massistant.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.StorageUtils;

public class ApiClient {
    private static final String logTag = ApiClient.class.getSimpleName();

    /**
     * Both lazily built clients set this protocol version in their parameters.
     */
    private static final HttpVersion httpVersion = HttpVersion.HTTP_1_1;
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile ApiClient instance;

    /**
     * Holds the stored API host and fetch timestamps that executeRequest, getApiUrl and
     * fetchWithCache read and write.
     */
    private PreferenceStore prefs;
    private Context appContext;
    /**
     * Supplies the fallback login base URL under "ProfileApiUrl" when no host is stored.
     */
    private AppSettings config;

    /**
     * Redirect-following client, built by buildClient and used only by download.
     */
    private HttpClient client;
    /**
     * Client with redirects turned off, used by sendRequest so a 301 reaches executeRequest with
     * its Location header instead of being followed.
     */
    private HttpClient noRedirectClient;

    /**
     * Keeps the application context rather than the caller's, since the singleton lives as long as
     * the process.
     */
    private ApiClient(Context context) {
        prefs = PreferenceStore.getInstance(context);
        config = AppSettings.getInstance(context);
        appContext = context.getApplicationContext();
    }

    /**
     * True once executeRequest has stored a host, so a caller can tell whether methods that call
     * getApiUrl will throw.
     */
    public final boolean hasApiHost() {
        String host = prefs.getString("profile_api_host");
        return !ArrayChecks.isEmpty(host);
    }

    /**
     * After removal getApiUrl throws and getLoginUrl falls back to the configured URL, until the
     * next 200 response or login 301 stores a host again.
     */
    public final void clearApiHost() {
        prefs.remove("profile_api_host");
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }

        return instance;
    }
    /**
     * Synchronized so concurrent first calls build a single client; the thread-safe connection
     * manager lets that one client serve all threads.
     */
    private synchronized HttpClient buildClient() {
        if (null == client) {

            BasicHttpParams params = new BasicHttpParams();
            // Connect and read timeouts of 20 * 1000 = 20000 ms each; a stalled request surfaces
            // as an exception from execute.
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            HttpConnectionParams.setSoTimeout(params, 20 * 1000);
            HttpProtocolParams.setVersion(params, httpVersion);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Expect-continue is off, so a POST body goes out with the headers instead of waiting
            // for a 100 response.
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpProtocolParams.setUserAgent(params, userAgent());

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        }

        return client;
    }


    /**
     * Same settings as buildClient except redirects, so the two clients differ only in how they
     * treat a 3xx status.
     */
    private synchronized HttpClient buildNoRedirectClient() {
        if (null == noRedirectClient) {

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            HttpConnectionParams.setSoTimeout(params, 20 * 1000);
            HttpProtocolParams.setVersion(params, httpVersion);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpProtocolParams.setUserAgent(params, userAgent());

            // Without this the client would follow a 301 itself and executeRequest could not read
            // the new host from Location.
            HttpClientParams.setRedirecting(params, false);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            noRedirectClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        }

        return noRedirectClient;
    }

    /**
     * Builds "package/versionName (model/release)"; if the package lookup throws, both package
     * parts stay "unknown".
     */
    private String userAgent() {
        String name = "unknown";
        String version = "unknown";

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            name = pInfo.packageName;
            version = pInfo.versionName;
        } catch (Exception ex) {
            // keep the "unknown" defaults
        }
        // A null locale tells String.format to apply no localization to the pattern.
        return String.format((Locale) null, "%s/%s (%s/%s)", name, version, Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * Buffers the whole body in memory; returns null rather than an empty array when nothing was
     * written, which happens for any status other than 200, for a 301 on a non-login URL, or for
     * an empty body. Exceptions from executeRequest pass through unchanged.
     */
    private byte[] sendRequest(String url, String method, byte[] data, String dataType) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] result = null;
        executeRequest(url, method, data, dataType, output, buildNoRedirectClient());

        if (output.size() > 0) result = output.toByteArray();
        try {
            output.close();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * Sends one request on the given client and copies the body into output only for 200, or for a
     * 301 on the login URL. It may also store the API host, and it rethrows every failure as an
     * undeclared IOException or HostResolveException.
     */
    private void executeRequest(String url, String method, byte[] data, String dataType, OutputStream output, HttpClient aClient) {
        HttpRequestBase request;
        HttpEntity entity = null;
        InputStream input = null;

        try {
            // Any method other than POST, compared case-insensitively, is sent as GET.
            if ("POST".equalsIgnoreCase(method)) {
                HttpPost post = new HttpPost(url);
                if (data != null) {
                    ByteArrayEntity entityData = new ByteArrayEntity(data);

                    if (null != dataType) {
                        entityData.setContentEncoding(new BasicHeader("Content-Type", dataType));
                    }
                    post.setEntity(entityData);
                }
                request = post;
            } else {
                request = new HttpGet(url);
            }


            // Accept-Language is language and country of the default locale joined by a dash, e.g.
            // language "de" and country "AT" give "de-AT".
            Locale lang = Locale.getDefault();
            String language = lang.getLanguage();
            String country = lang.getCountry();
            String accept = String.format("%s-%s", language, country);
            request.addHeader("Accept-Language", accept);

            HttpResponse response = aClient.execute(request);
            // A missing response or status line gives -1, which matches neither branch below, so
            // output stays empty.
            int code = response == null || response.getStatusLine() == null ? -1 : response.getStatusLine().getStatusCode();
            entity = response == null ? null : response.getEntity();

            // any other status code leaves the output empty
            if (code == 200) {
                String host = prefs.getString("profile_api_host");
                if (ArrayChecks.isEmpty(host)) {
                    Uri uri = Uri.parse(url);
                    host = uri.getHost();
                    host = String.format("%s://%s/", "https", host);
                    prefs.putString("profile_api_host", host);
                }
                entity = response.getEntity();
                // The body is streamed into the caller's output; input is closed in the finally
                // block.
                input = new BufferedInputStream(entity.getContent());
                copyStream(input, output);
            } else if (code == 301) {
                // only a redirect of the login request moves the API host
                if (url.equalsIgnoreCase(getLoginUrl())) {
                    Header[] headers = response.getHeaders("Location");
                    if (headers != null && headers.length != 0) {
                        String newLocation = headers[headers.length - 1].getValue();
                        Uri uri = Uri.parse(newLocation);
                        String host = uri.getHost();
                        host = String.format("%s://%s/", "https", host);
                        prefs.putString("profile_api_host", host);
                    }
                    entity = response.getEntity();
                    // The 301 body is copied too, so login returns it the same way it returns a
                    // 200 body.
                    input = new BufferedInputStream(entity.getContent());
                    copyStream(input, output);
                }
            }
        } catch (UnknownHostException ex) {
            // A failed host lookup while the device reports itself online becomes
            // HostResolveException; offline it is treated like any other I/O failure.
            if (ArrayChecks.isOnline(appContext)) {
                throw sneakyThrow(new HostResolveException("unable to resolv host!!!"));
            } else {
                IOException exio = new IOException("Couldn't get result: " + ex.getMessage());
                exio.initCause(ex);
                ex.printStackTrace();
                throw sneakyThrow(exio);
            }
        } catch (Exception ex) {
            // Every other failure, including stream errors during copying, becomes an IOException
            // that keeps the original as its cause; sneakyThrow lets it escape without a throws
            // clause. An exception thrown from the catch above is not caught here.
            IOException exio = new IOException("Couldn't get result: " + ex.getMessage());
            exio.initCause(ex);
            ex.printStackTrace();
            throw sneakyThrow(exio);
        } finally {
            // Closing the stream and consuming the entity returns the connection to the pool;
            // entity is also set for statuses whose body is not copied, so those are released too.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copyStream(InputStream src, OutputStream dst) throws IOException {
        final byte[] data = new byte[1024];
        int count = -1;

        while ((count = src.read(data)) != -1) {
            dst.write(data, 0, count);
        }
    }

    /**
     * Adds the form-encoded query, e.g. path "h/v3/profile" with token "a b" gives
     * "h/v3/profile?token=a+b"; a null or empty list returns the path unchanged.
     */
    private static String appendQuery(String path, List<NameValuePair> params) {
        if (params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder(path)
                    .append("?")
                    .append(URLEncodedUtils.format(params, "UTF8"));
            return builder.toString();
        }
        return path;
    }

    /**
     * POSTs a JSON body to the profile endpoint, with the token in the query.
     */
    public final byte[] updateProfile(byte[] data, String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/profile";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", data, "application/json");
    }
    
    /**
     * GETs the profile; throws ApiUrlNotSetException if no host is stored.
     */
    public final byte[] getProfile(String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/profile";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * Uses the stored host if present, otherwise the configured URL or its built-in default, and
     * appends the login path. executeRequest compares request URLs with this exact string to
     * decide whether a 301 may move the host.
     */
    private String getLoginUrl() {
        String host = prefs.getString("profile_api_host");
        if (ArrayChecks.isEmpty(host)) {
            host = config.getString("ProfileApiUrl", "https://login.service.example/");
            host += "v3/profile/loginb";
        } else {
            host += "v3/profile/loginb";
        }
        return host;
    }

    /**
     * Returns the stored host, which ends in a slash; with none stored it throws
     * ApiUrlNotSetException, a checked exception raised undeclared through sneakyThrow.
     */
    public final String getApiUrl() {
        String host = prefs.getString("profile_api_host");
        if (ArrayChecks.isEmpty(host)) {
            throw sneakyThrow(new ApiUrlNotSetException("api url NOT set"));
        } else {
            return host;
        }
    }

    /**
     * GETs registration data for the token.
     */
    public final byte[] getRegister(String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/register/get";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * POSTs a JSON registration update.
     */
    public final byte[] updateRegister(byte[] data, String token) {		
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/register/update";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", data, "application/json");
    }

    /**
     * POSTs JSON statistics; the token comes first here, unlike updateProfile.
     */
    public final byte[] updateStat(String token, byte[] data) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/stat/update";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", data, "application/json");
    }
    
    // /v3/billing/balance
    public final byte[] getBalance(String token) {
        // Sends a GET with only the token as a query parameter.
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/billing/balance";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    // /v3/billing/cardlist
    public final byte[] getCardList(String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/billing/cardlist";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    // /v3/billing/card
    public final byte[] getCard(long id, String method, String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("id", Long.toString(id)));
        queryParams.add(new BasicNameValuePair("method", method));
        String url = getApiUrl() + "v3/billing/card";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    // /v3/billing/refill
    public final byte[] refillCard(long sum, String method, String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("id", Long.toString(sum)));
        queryParams.add(new BasicNameValuePair("method", method));
        String url = getApiUrl() + "v3/billing/refill";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", null, null);
    }

    // /v3/billing/history
    public final byte[] getBillingHistory(String token) {
        // GETs the billing history for the token.
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/billing/history";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * The empty list leaves the login URL unchanged, so it still equals getLoginUrl and a 301
     * reply can move the stored host. No token is sent and no stored host is needed.
     */
    public final byte[] login(byte[] data) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        String url = getLoginUrl();
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", data, "application/json");
    }

    /**
     * POSTs with no body, sending the confirmation code and the token as query parameters.
     */
    public final byte[] confirmEmail(String code, String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("code", code));
        String url = getApiUrl() + "v3/profile/email/confirm";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "POST", null, null);
    }

    /**
     * GETs with only the token.
     */
    public final byte[] preconfirmEmail(String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/profile/email/preconfirm";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * GETs the active market entries for the token.
     */
    public final byte[] getActiveMarket(String token) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/market/active";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * POSTs with no body; the item id goes in the query.
     */
    public final byte[] buyMarketItem(String token, long id) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("id", Long.toString(id)));
        String url = getApiUrl() + "v3/market/buy";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "POST", null, null);
    }

    /**
     * Names the preference that holds a cache entry's last fetch time in milliseconds, e.g.
     * "assistants_en" gives "assistants_en.date".
     */
    private static String getDateKey(String key) {
        return key + ".date";
    }

    /**
     * Returns null when StorageUtils gives no cache directory, which turns both readCache and
     * writeCache into no-ops.
     */
    private String getCacheFile(String key) {
        String path = null;
        File cache = StorageUtils.getCacheDir(appContext);
        if (cache != null) {
            path = String.format("%s//%s", cache.getPath(), key);
        }

        return path;
    }

    /**
     * Replaces any existing file rather than appending, and ignores write failures.
     */
    private void writeCache(String key, byte[] data) {
        String path = getCacheFile(key);
        if (path != null) {
            File cacheFile = new File(path);
            FileOutputStream output = null;

            try {
                output = new FileOutputStream(cacheFile, false);
                output.write(data);
            } catch (FileNotFoundException ex) {
                // the cache is optional, a failed write is ignored
            } catch (IOException ex) {
                // the cache is optional, a failed write is ignored
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no cache directory or no file yet; otherwise sizes the buffer to
     * the file length and reads into it.
     */
    private byte[] readCache(String key) {
        byte[] data = null;
        String path = getCacheFile(key);
        if (path != null) {
            File cacheFile = new File(path);
            FileInputStream input = null;

            try {
                input = new FileInputStream(cacheFile);
                data  = new byte[(int)cacheFile.length()];
                input.read(data);
            } catch (FileNotFoundException ex) {
                // no cached copy yet
            } catch (IOException ex) {
                // return whatever was read
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return data;
    }

    /**
     * Returns network data when it is new and otherwise the cached copy. With no stored timestamp
     * (the default 0) it does a full fetch; with one, it adds last_update so the server can answer
     * NOT_MODIFIED. New data is written to the file and stamped with the current time. I/O
     * failures fall back to the file, but other exceptions, including HostResolveException and
     * ApiUrlNotSetException, are rethrown. queryParams must be mutable because last_update is
     * added to it.
     */
    private byte[] fetchWithCache(String method, String baseUrl,  List<NameValuePair> queryParams, String cacheKey) {
        byte[] cacheData = null;
        byte[] netData   = null;

        long cacheDate = prefs.getLong(getDateKey(cacheKey), 0);

        if (cacheDate == 0) {
            String queryUrl = appendQuery(baseUrl, queryParams);
            try {
                netData = sendRequest(queryUrl, "POST", null, "application/json");
            } catch (Exception ex) {
                // network errors fall back to the cached copy
                if (!(ex instanceof IOException)) {
                    throw sneakyThrow(ex);
                }
            }

            // A null or empty response means the request got nothing usable, so the cached file is
            // returned, or null if none exists.
            if (netData != null && netData.length != 0) {
                writeCache(cacheKey, netData);
                prefs.putLong(getDateKey(cacheKey), System.currentTimeMillis());
                cacheData = netData;
            } else {
                cacheData = readCache(cacheKey);
            }
        } else {
            // Formats the stored milliseconds in the default time zone as year-month-day, "T",
            // hours:minutes:seconds, then "." and three millisecond digits.
            String dateValue = String.format("%1$tY-%1$tm-%1$tdT%1$tT.%1$tL", cacheDate);
            queryParams.add(new BasicNameValuePair("last_update", dateValue));

            String queryUrl = appendQuery(baseUrl, queryParams);
            try {
                netData = sendRequest(queryUrl, method, null, null);
            } catch (Exception ex) {
                // network errors fall back to the cached copy
                if (!(ex instanceof IOException)) {
                    throw sneakyThrow(ex);
                }
            }
            if (netData != null && netData.length != 0) {
                String temp = new String(netData);
                // The whole body must equal this JSON, ignoring case; anything else counts as
                // fresh data and replaces the cache.
                if ("{\"error\":{\"type\":\"NOT_MODIFIED\"}}".equalsIgnoreCase(temp)) {
                    cacheData = readCache(cacheKey);
                } else {
                    writeCache(cacheKey, netData);
                    prefs.putLong(getDateKey(cacheKey), System.currentTimeMillis());
                    cacheData = netData;
                }

            } else {
                cacheData = readCache(cacheKey);
            }
        }

        return cacheData;
    }

    /**
     * The cache key includes the locale language, e.g. "assistants_de", so each language keeps its
     * own file and timestamp.
     */
    public final byte[] getAssistants(String token) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String baseUrl = getApiUrl() + "v3/products/assistants";

        String lang = Locale.getDefault().getLanguage();
        String cacheKey = String.format("assistants_%s", lang);

        return fetchWithCache("GET", baseUrl, queryParams, cacheKey);
         
    }

    /**
     * POSTs a JSON body with the token to the animations endpoint.
     */
    public final byte[] updateAnimations(String token, byte[] data) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/products/animations";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "POST", data, "application/json");
        
    }

    /**
     * last_update is sent only when non-empty, and the caller's string is passed through
     * unformatted.
     */
    public final byte[] getVoices(String token, String lastUpdate) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        
        if(!TextUtils.isEmpty(lastUpdate)){
          queryParams.add(new BasicNameValuePair("last_update", lastUpdate));
        }

        String url = getApiUrl() + "v3/products/voices";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, null);
        
    }
    
    /**
     * Looks a product up by alias on the products root path.
     */
    public final byte[] getProduct(String token, String alias) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("alias", alias));
        String url = getApiUrl() + "v3/products/";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, "application/json");
        
    }

    /**
     * Looks an assistant up by alias; getAssistant looks one up by numeric id.
     */
    public final byte[] getAssistantByAlias(String token, String alias) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("alias", alias));
        String url = getApiUrl() + "v3/products/assistant";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, "application/json");
        
    }

    public final byte[] getAssistant(String token, long assitantId) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("id", Long.toString(assitantId)));
        String url = getApiUrl() + "v3/assistant";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, "application/json");
        
    }

    /**
     * POSTs the JSON body to the same path that getAssistant reads with GET.
     */
    public final byte[] updateAssistant(String token, byte[] data) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/assistant";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "POST", data, "application/json");
    }

    /**
     * Takes a full URL that is not prefixed with the stored host, follows redirects, and streams
     * the body into the caller's output, which it does not close. A 200 here still stores its host
     * if none is stored yet.
     */
    public final void download(String url, String token, OutputStream output) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        
        String queryUrl = appendQuery(url, queryParams);
        
        executeRequest(queryUrl, "GET", null, null, output, buildClient());
    }

    public final byte[] listSkills(String token, byte[] data) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/skills/list";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "POST", data, "application/json");
    }

    /**
     * Sends to the URL exactly as given, with no token and no host prefix.
     */
    public final byte[] post(String url, byte[] data) {
        return sendRequest(url, "POST", data, "application/json");
    }

    public final byte[] get(String url) {
        return sendRequest(url, "GET", null, null);
    }

    /**
     * POSTs the JSON body with the token to the text endpoint.
     */
    public final byte[] askAiText(String token, byte[] data) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        String url = getApiUrl() + "v3/ai/text";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "POST", data, "application/json");
    }

    /**
     * horoscopeTime must be non-null because toString is called on it; uid comes from the
     * "USER_ID" preference and lang from the default locale.
     */
    public final byte[] getHoroscope(String token, String birthday, String sex, String period, Long horoscopeTime) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("uid", prefs.getString("USER_ID", "null")));
        queryParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        queryParams.add(new BasicNameValuePair("birthday", birthday));
        queryParams.add(new BasicNameValuePair("period", period));
        queryParams.add(new BasicNameValuePair("sex", sex));
        queryParams.add(new BasicNameValuePair("time", horoscopeTime.toString()));
        String url = getApiUrl() + "v3/horoscope";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * GETs version information; all four values travel as query parameters.
     */
    public final byte[] getVersion(String token, String version, String market, String domain) {
        List<NameValuePair> queryParams = new LinkedList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        queryParams.add(new BasicNameValuePair("market", market));
        queryParams.add(new BasicNameValuePair("version", version));
        queryParams.add(new BasicNameValuePair("domain", domain));
        String url = getApiUrl() + "v3/version";
        String queryUrl = appendQuery(url, queryParams);
        return sendRequest(queryUrl, "GET", null, null);
    }

    /**
     * Same last_update rule as getVoices.
     */
    public final byte[] getSkills(String token, String lastUpdate) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("token", token));
        if(!TextUtils.isEmpty(lastUpdate)){
          queryParams.add(new BasicNameValuePair("last_update", lastUpdate));
        }
        String url = getApiUrl() + "v3/products/skills";
        String queryUrl = appendQuery(url, queryParams);

        return sendRequest(queryUrl, "GET", null, "application/json");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, and callers leave T inferred as RuntimeException, so no throws
        // clause is needed while the original checked exception is thrown. It never returns; the
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
