package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the server's version check (GET v3/version?token&market&version&domain, answered
 * through ApiServer, which checks the token). It knows the versions published for a domain
 * (publish); the answer is the newest of them, "critical" when any published version newer than
 * the client's is critical; the error NOT_MODIFIED when the client has the newest, NOT_FOUND when
 * nothing is published for the domain.
 */
public final class VersionEndpoint {
    private final List<JSONObject> published = new ArrayList<JSONObject>();

    public synchronized void publish(String domain, String version, String url, boolean critical, String description) {
        try {
            published.add(new JSONObject().put("domain", domain).put("version", version).put("url", url)
                    .put("critical", critical).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The whole answer: {"data":{description, version, url, status}} or {"error":{type, message}}. */
    synchronized JSONObject answer(Map<String, String> query) throws JSONException {
        String client = query.get("version");
        JSONObject newest = null;
        boolean critical = false;
        for (JSONObject version : published) {
            if (version.getString("domain").equals(query.get("domain"))) {
                if (newest == null || compare(version.getString("version"), newest.getString("version")) > 0) {
                    newest = version;
                }
                critical |= version.getBoolean("critical") && compare(version.getString("version"), client) > 0;
            }
        }
        if (newest == null) {
            return error("NOT_FOUND", "no version for " + query.get("domain"));
        }
        if (compare(newest.getString("version"), client) <= 0) {
            return error("NOT_MODIFIED", client + " is the newest");
        }
        return new JSONObject().put("data", new JSONObject().put("description", newest.getString("description"))
                .put("version", newest.getString("version")).put("url", newest.getString("url"))
                .put("status", critical ? "critical" : "non-critical"));
    }

    private static JSONObject error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
    }

    /** Dotted numbers compared part by part: "1.10" is after "1.9"; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\D+");
        String[] y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
