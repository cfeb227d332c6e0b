/*
 * Gives scripts two kinds of "load" through invokeNamed. With extra arguments it reads a skill
 * asset, stores the "key=value" arguments as properties, resolves values in the text and points
 * image paths at the skill's files, keeping the text in result. With a single argument it encodes
 * the URL's query, posts the load to the WebView with id 48 and blocks until the latch opens.
 * getProperty exposes result and the stored parameters, and format2 URL-encodes values for
 * scripts.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.AssetLoader;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlService extends ServiceAdapter implements ValueFormatter {

    static final String TAG11 = HtmlService.class.getSimpleName();
    /**
     * Matches src="..." values ending in lowercase jpg, png, gif or bmp, with group 1 as the path;
     * src="img/a.png" yields img/a.png.
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile("src=\"(.+?(jpg|png|gif|bmp))\"");
    /**
     * Parameters from the most recent multi-argument load; they are cleared at the start of each
     * such load but not by single-argument loads.
     */
    private final Map params = new HashMap();
    /**
     * Outcome of a URL load; it is reset to false before each post and returned once the latch
     * opens.
     */
    Boolean loaded = false;
    WebViewClient client;
    /**
     * Set to null at the start of each URL load and replaced with a fresh one-count latch once the
     * WebView is found.
     */
    CountDownLatch latch;
    /**
     * Holds the processed HTML (null if the asset failed to load) or the encoded URL, depending on
     * which kind of load ran last.
     */
    private String result;

    // lazily creates the client used for page loads
    static WebViewClient getWebViewClient(HtmlService service) {
        // One HtmlViewClient per service, created on the first request and reused after that.
        if (service.client == null) {
            service.client = new HtmlViewClient(service);
        }
        return service.client;
    }

    public HtmlService(MAssistantService service) {
        super(service);
    }

    public HtmlService() {
        super();
    }

    /**
     * Only the "encoded" ContentEncoding is implemented; unknown names throw
     * NotImplementedException.
     */
    public String format2(String format, Object source) {

        if (BuildConfig.DEBUG) {
            Log.d(TAG11, "Applying " + format + " to source");
        }

        ContentEncoding ef;
        try {
            ef = ContentEncoding.valueOf(format);
        } catch (IllegalArgumentException exception) {

            // Names that are not ContentEncoding constants also surface as
            // NotImplementedException, so callers see one exception type.
            throw new NotImplementedException(String.format("Format %s is NOT known to %s", format, getName()));
        }

        switch (ef) {

            case encoded:
                // just encode as URL
                String value;
                if (source instanceof String) {
                    value = (String) source;
                    try {
                        if (BuildConfig.DEBUG) {
                            Log.d(TAG11, "Encoding string " + value);
                        }
                        // UTF-8 encoding turns "a b&c" into "a+b%26c".
                        value = URLEncoder.encode(value, "UTF-8");
                        if (BuildConfig.DEBUG) {
                            Log.d(TAG11, "Encoded: " + value);
                        }
                        return value;
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        // ignore
                        if (BuildConfig.DEBUG)
                            Log.e(TAG11, "Encoding failed");
                    }
                } else {
                    // Non-strings are converted with String.valueOf and returned without encoding.
                    value = String.valueOf(source);
                }

                // Also reached when UTF-8 encoding fails, in which case the string comes back
                // unencoded.
                return value;

            default:
                throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
        }
    }

    public Object invokeNamed(Activity originActivity, String name, String methodId, Object[] data) {

        if ("load".equals(methodId)) {
            // No arguments returns false; one argument loads a URL; more than one loads an asset.
            if (data == null || data.length == 0) {
                return false;
            }
            if (data.length > 1) {
                params.clear();
                String fileName = String.valueOf(data[0]);
                for (int i = 1; i < data.length; i++) {
                    if (data[i] instanceof String) {
                        // The split is at the first "=" only, so "a=b=c" stores key a with value
                        // "b=c"; arguments without "=" or that are not strings are skipped.
                        String[] array = ((String) data[i]).split("=", 2);
                        if (array.length == 2) {
                            params.put(array[0], array[1]);
                        }
                    }
                }

                if (BuildConfig.DEBUG) {
                    Log.d(TAG11, "Html loading from resource " + fileName);
                }
                // AssetLoader.load returns null on failure; result then becomes null, yet the
                // method still returns TRUE.
                String html = AssetLoader.load(context, name, fileName);
                if (html == null) {
                    if (BuildConfig.DEBUG) {
                        Log.e(TAG11, "Html load from " + fileName + " for " + name + " failed");
                    }
                    result = null;
                } else {
                    // Values are resolved before image paths are rewritten, so image sources that
                    // appear only after resolving are rewritten too.
                    html = ValueResolver.resolve(context, html);


                    /**
                     * Replace image sources with absolute paths of the skill's files
                     */
                    SkillBase skill = SkillManager.getInstance(context).getSkill(name);
                    // Only directory-backed skills have files to look up; other skills keep their
                    // image paths as written.
                    if (skill instanceof DirectorySkill) {
                        StringBuilder builder = new StringBuilder();
                        Matcher matcher = IMAGE_PATTERN.matcher(html);
                        int previousStart = 0;
                        int matchStart;
                        int matchEnd;
                        while (matcher.find()) {
                            matchStart = matcher.start(1);
                            matchEnd = matcher.end(1);
                            String fileToFind = matcher.group(1);

                            // Copies the text between the previous match and this path; since
                            // previousStart is the end of group 1, the surrounding src=" and
                            // closing quote stay in place.
                            builder.append(html.substring(previousStart, matchStart));

                            // lookup file
                            File foundFile = ((DirectorySkill) skill).findFile(fileToFind);
                            // Paths with no matching file are kept unchanged.
                            if (foundFile != null) {
                                // replace with absolute path
                                fileToFind = foundFile.getAbsolutePath();
                            } else {
                                if (BuildConfig.DEBUG) {
                                    Log.w(TAG11, "No such file for " + fileToFind + " in skill " + name);
                                }
                            }

                            builder.append(fileToFind);

                            previousStart = matchEnd;
                        }

                        // Appends whatever follows the last match; with no matches the whole text
                        // is copied.
                        builder.append(html.substring(previousStart));
                        html = builder.toString();

                    }

                    result = html;
                }

                return Boolean.TRUE;

            } else {
                // load URL
                latch = null;
                String url = String.valueOf(data[0]);
                result = encodeQueryString(url);
                if (BuildConfig.DEBUG) {
                    Log.d(TAG11, "url: " + result);
                }

                // The target must be a WebView with id 48 in the calling activity; anything else
                // returns FALSE without posting.
                final View view = originActivity.findViewById(48);
                if (!(view instanceof WebView)) {
                    return Boolean.FALSE;
                }

                latch = new CountDownLatch(1);
                loaded = false;

                WebView webView = (WebView) view;
                // The load runs on the view's own thread through post, while this thread waits
                // below.
                webView.post(new LoadUrlTask(this, webView, result));

                try {
                    // Blocks until the latch is counted down, as onResume does; an interrupt
                    // returns FALSE.
                    latch.await();
                } catch (InterruptedException interruptedException) {
                    // ignore
                    return Boolean.FALSE;
                }

                return loaded;
            }
        } else {
            return super.invokeNamed(originActivity, name, methodId, data);
        }
    }

    public Object getProperty(String propertyId) {
        // "result" wins over a parameter of the same name, and parameters win over ServiceAdapter
        // properties.
        return "result".equals(propertyId)
                ? result
                : params.containsKey(propertyId)
                ? (String) params.get(propertyId)
                : super.getProperty(propertyId);
    }

    public String getName() {
        return "html";
    }

    public void onResume() {
        super.onResume();
        // Releases a waiting URL load whenever the service resumes.
        if (latch != null)
            latch.countDown();
    }

    private static String encodeQueryString(String url) {
        // detect query part

        if (BuildConfig.DEBUG)
            Log.d(TAG11, "Encode URL string " + url);

        // Adding one makes index 0 mean there is no "?", which leaves the URL unchanged; otherwise
        // index is the first character of the query.
        int index = url.indexOf("?") + 1;

        if (index > 0) {
            String queryPart = url.substring(index);

            // encode each key and value
            String variables[] = queryPart.split("&");
            for (int i = 0; i < variables.length; ++i) {

                // Each key and value is encoded on its own, so "p?q=a b&x=1" becomes "p?q=a+b&x=1"
                // while the "=" and "&" separators stay.
                String keyValuePair[] = variables[i].split("=");
                for (int j = 0; j < keyValuePair.length; ++j) {
                    keyValuePair[j] = URLEncoder.encode(keyValuePair[j]);
                }
                // reassemble
                variables[i] = ArrayChecks.join("=", keyValuePair);
            }

            queryPart = ArrayChecks.join("&", variables);

            // reassemble part
            queryPart = url.substring(0, index) + queryPart;
            url = queryPart;
        }
        if (BuildConfig.DEBUG) {
            Log.d(TAG11, "URL result: " + url);
        }

        return url;
    }
}
