package com.belvaren.wiki;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A client of a MediaWiki API (the api.php address): articles as the plain text of their
 * introduction (TextExtracts), with their address; disambiguation pages are told by their page
 * property.
 */
public class WikiClient {
    private static final String QUERY = "?action=query&format=json&redirects=1&prop=extracts%7Cinfo%7Cpageprops"
            + "&exintro=1&explaintext=1&exlimit=max&inprop=url&ppprop=disambiguation&";

    private final String apiUrl;

    public WikiClient(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /** The article of that title (redirects followed); null when there is none or the wiki can't be read. */
    public SearchResult search(String keyword) {
        List<SearchResult> pages = query("titles=" + encode(keyword));
        return pages == null || pages.isEmpty() ? null : pages.get(0);
    }

    /** The first complete article among those the wiki's search finds for the words; null when none. */
    public SearchResult findLinkedPage(String keyword) {
        List<SearchResult> pages = query("generator=search&gsrlimit=10&gsrsearch=" + encode(keyword));
        for (int i = 0; pages != null && i < pages.size(); i++) {
            if (pages.get(i).isComplete()) {
                return pages.get(i);
            }
        }
        return null;
    }

    /** The existing pages of the answer in the search's order; null when the wiki can't be read. */
    private List<SearchResult> query(String parameters) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl + QUERY + parameters).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", "mAssistant");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            JSONObject pages = answer.has("query") ? answer.getJSONObject("query").optJSONObject("pages") : null;
            List<SearchResult> found = new ArrayList<SearchResult>();
            List<Integer> order = new ArrayList<Integer>();
            for (Iterator it = pages == null ? null : pages.keys(); it != null && it.hasNext(); ) {
                JSONObject page = pages.getJSONObject((String) it.next());
                if (page.has("missing") || page.has("invalid")) {
                    continue;
                }
                String text = page.optString("extract", "").trim();
                JSONObject properties = page.optJSONObject("pageprops");
                boolean disambiguation = properties != null && properties.has("disambiguation");
                int index = page.optInt("index", 0);
                int at = 0;
                while (at < order.size() && order.get(at) <= index) {
                    at++;
                }
                order.add(at, index);
                found.add(at, new SearchResult(text, page.optString("fullurl", null), !disambiguation && text.length() > 0));
            }
            return found;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
