package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's server (the v3 API: profile and login, e-mail confirmation, the
 * variable registry, horoscope, statistics; other parts in the *Endpoint classes), which can't
 * be had. A small HTTP server on 127.0.0.1, on a port
 * chosen at start: it keeps accounts and what they send (in memory, and in a JSON file when one
 * is given) and computes each answer from that. Answers are {"data":...} or
 * {"error":{"type":...,"message":...}}, with status 200, as the client expects. The mails the real
 * server would send (confirmation codes) are printed and kept in outbox().
 */
public class ApiServer {
    private final HttpServer http;
    private final File store;
    private final SecureRandom random = new SecureRandom();
    private final List<String> outbox = new ArrayList<String>();
    /** accounts: uid -> account; tokens: token -> uid; nextUid. */
    private JSONObject state;
    private long unavailableUntil;
    /** The skills list and zips (SkillsEndpoint), from the folder given to it. */
    public final SkillsEndpoint skills;
    /** The versions published for the version check (VersionEndpoint). */
    public final VersionEndpoint versions = new VersionEndpoint();
    /** The voice catalogue (VoicesEndpoint). */
    public final VoicesEndpoint voices = new VoicesEndpoint();
    /** The assistants, their animations, purchases and voice packages (ProductsEndpoint). */
    public final ProductsEndpoint products;
    /** The RSS channels, the news search and the wiki the app reads (ContentEndpoint). */
    public final ContentEndpoint content;
    /** The balance, refill cards, refills and history, and the payment SDK's server (BillingEndpoint). */
    public final BillingEndpoint billing;

    /** store: the file the state is kept in, or null to keep it in memory only. */
    public ApiServer(File store) throws IOException {
        this.store = store;
        try {
            state = store != null && store.exists() ? new JSONObject(new String(Files.readAllBytes(store.toPath()), "UTF-8")) : null;
        } catch (JSONException e) {
            throw new IOException("unreadable server state " + store, e);
        }
        if (state == null) {
            state = new JSONObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        skills = new SkillsEndpoint(http);
        products = new ProductsEndpoint(http, voices);
        content = new ContentEndpoint(http);
        billing = new BillingEndpoint(http, this);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public final ApiServer start() {
        http.start();
        return this;
    }

    public final void stop() {
        http.stop(0);
    }

    /** The address the app's ProfileApiUrl / stored API host takes: "http://127.0.0.1:PORT/". */
    public final String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The mails sent so far, newest last. */
    public final synchronized List<String> outbox() {
        return new ArrayList<String>(outbox);
    }

    /** Maintenance: every request is refused with NOT_AVAILABLE_SERVER for the next millis. */
    public final synchronized void setUnavailableFor(long millis) {
        unavailableUntil = System.currentTimeMillis() + millis;
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            boolean post = "POST".equals(exchange.getRequestMethod());
            synchronized (this) {
                answer = answer(path, post, query, new String(body, "UTF-8")).toString();
                save();
            }
        } catch (ApiError e) {
            answer = e.toJson();
        } catch (JSONException e) {
            answer = new ApiError("BAD_REQUEST", e.getMessage()).toJson();
        }
        sendJson(exchange, answer);
    }

    /** Answers 200 with the JSON text. */
    static void sendJson(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, boolean post, Map<String, String> query, String body) throws JSONException {
        if (System.currentTimeMillis() < unavailableUntil) {
            throw new ApiError("NOT_AVAILABLE_SERVER", Long.toString(unavailableUntil - System.currentTimeMillis()));
        }
        if (path.equals("/v3/profile/loginb") && post) {
            return data(login(new JSONObject(body.length() == 0 ? "{}" : body)));
        }
        String uid = state.optJSONObject("tokens") == null ? null : state.getJSONObject("tokens").optString(query.get("token"), null);
        if (uid == null) {
            throw new ApiError("UNAUTHORIZED", "unknown token");
        }
        JSONObject account = state.getJSONObject("accounts").getJSONObject(uid);
        if (path.equals("/v3/profile")) {
            if (post) {
                updateProfile(account, new JSONObject(body));
            }
            return data(profileAnswer(uid, query.get("token"), "update"));
        } else if (path.equals("/v3/profile/email/preconfirm")) {
            return data(sendCode(account));
        } else if (path.equals("/v3/profile/email/confirm") && post) {
            confirm(account, query.get("code"));
            return data(profileAnswer(uid, query.get("token"), "update"));
        } else if (path.equals("/v3/register/get")) {
            return data(registry(account));
        } else if (path.equals("/v3/register/update") && post) {
            return data(updateRegistry(account, new JSONArray(body)));
        } else if (path.equals("/v3/horoscope")) {
            return data(horoscope(query));
        } else if (path.equals("/v3/stat/update") && post) {
            JSONArray stats = optArray(account, "stats");
            stats.put(body);
            return data(new JSONObject().put("stored", stats.length()));
        }
        if (path.equals("/v3/version")) {
            return versions.answer(query);
        }
        if (path.equals("/v3/skills/list") && post) {
            return data(skills.list(query.get("token"), getUrl()));
        }
        if (path.equals("/v3/products/voices")) {
            return data(voices.list());
        }
        if (billing.serves(path)) {
            return billing.answer(path, post, query.get("id"), query.get("method"), account);
        }
        if (products.serves(path)) {
            return products.answer(path, post, query, body, account);
        }
        if (path.equals("/v3/ai/text") && post) {
            return data(RecognitionEndpoint.recognize(new JSONObject(body), skills.getFolder()));
        }
        throw new ApiError("NOT_IMPLEMENTED", path);
    }

    // ------------------------------------------------------------------ profile

    /**
     * The account of the token sent, else the one this device used, else one that knows one of
     * the device's accounts (merge: the device joins it), else a new one.
     */
    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject accounts = optObject(state, "accounts");
        JSONObject tokens = optObject(state, "tokens");
        String device = request.optString("device", "");
        JSONArray deviceAccounts = request.optJSONArray("accounts");
        String uid = tokens.optString(request.optString("token", ""), null);
        String status = "login";
        if (uid == null) {
            uid = findAccount(accounts, "devices", device);
        }
        for (int i = 0; uid == null && deviceAccounts != null && i < deviceAccounts.length(); i++) {
            uid = findAccount(accounts, "accounts", deviceAccounts.getString(i));
            status = "merge";
        }
        if (uid == null) {
            uid = Integer.toString(state.optInt("nextUid", 1));
            state.put("nextUid", Integer.parseInt(uid) + 1);
            accounts.put(uid, new JSONObject().put("profile", new JSONObject()));
            status = "create";
        }
        JSONObject account = accounts.getJSONObject(uid);
        addAll(optArray(account, "devices"), new JSONArray().put(device));
        addAll(optArray(account, "accounts"), deviceAccounts);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return new JSONObject().put("status", status).put("token", token).put("uid", uid);
    }

    private static String findAccount(JSONObject accounts, String list, String value) throws JSONException {
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            String uid = it.next();
            JSONArray values = accounts.getJSONObject(uid).optJSONArray(list);
            for (int i = 0; values != null && i < values.length(); i++) {
                if (values.getString(i).equalsIgnoreCase(value) && value.length() > 0) {
                    return uid;
                }
            }
        }
        return null;
    }

    /** Takes the values sent (checked); a new e-mail is unconfirmed until its code comes back. */
    private static void updateProfile(JSONObject account, JSONObject sent) throws JSONException {
        JSONObject profile = account.getJSONObject("profile");
        String gender = sent.optString("gender", "0");
        if (!gender.equals("0") && !gender.equals("1")) {
            throw new ApiError("VALIDATION", "gender: 0 or 1");
        }
        if (sent.has("birthday") && !sent.optString("birthday").matches("-?\\d+")) {
            throw new ApiError("VALIDATION", "birthday: epoch milliseconds");
        }
        String email = sent.optString("email", null);
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError("VALIDATION", "email: " + email);
        }
        if (email != null && !email.equalsIgnoreCase(profile.optString("email"))) {
            profile.put("emailConfirmed", false);
            account.remove("code");
        }
        for (String key : new String[] {"name", "gender", "birthday", "email", "location"}) {
            if (sent.has(key) && !sent.isNull(key)) {
                profile.put(key, sent.get(key));
            }
        }
        addAll(optArray(account, "accounts"), sent.optJSONArray("accounts"));
    }

    private JSONObject profileAnswer(String uid, String token, String status) throws JSONException {
        JSONObject profile = state.getJSONObject("accounts").getJSONObject(uid).getJSONObject("profile");
        return new JSONObject().put("status", status).put("token", token).put("uid", uid).put("profile", profile);
    }

    private JSONObject sendCode(JSONObject account) throws JSONException {
        String email = account.getJSONObject("profile").optString("email", "");
        if (email.length() == 0) {
            throw new ApiError("VALIDATION", "the profile has no e-mail");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        account.put("code", code);
        String mail = "To: " + email + "\nКод подтверждения: " + code + "\nmassistant://confirm?code=" + code;
        outbox.add(mail);
        System.out.println("[server] mail\n" + mail);
        return new JSONObject().put("email", email);
    }

    private static void confirm(JSONObject account, String code) throws JSONException {
        if (code == null || !code.equals(account.optString("code", null))) {
            throw new ApiError("NOT_FOUND", "no such code");
        }
        account.remove("code");
        JSONObject profile = account.getJSONObject("profile");
        profile.put("emailConfirmed", true);
        addAll(optArray(account, "accounts"), new JSONArray().put(profile.getString("email")));
    }

    // ------------------------------------------------------------------ horoscope

    private static final String[] SIGNS = {"Козерог", "Водолей", "Рыбы", "Овен", "Телец", "Близнецы", "Рак", "Лев",
            "Дева", "Весы", "Скорпион", "Стрелец"};
    /** Day of the month from which each sign (from Capricorn on) ends its month. */
    private static final int[] SIGN_ENDS = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
    private static final String[] MOODS = {"спокойный", "удачный", "насыщенный", "непростой", "творческий", "светлый"};
    private static final String[] ADVICE = {"не спешите с важными решениями", "уделите время близким",
            "доверяйте своей интуиции", "займитесь тем, что давно откладывали", "берегите силы",
            "не отказывайтесь от новых знакомств", "подумайте о здоровье", "смело предлагайте свои идеи"};

    /**
     * A reading from the birthday (epoch milliseconds), the sex and the period: the sign of the
     * birthday, and a mood and advice chosen by sign, sex and the day, week or month of "time".
     */
    private static JSONObject horoscope(Map<String, String> query) throws JSONException {
        long birthday, time;
        try {
            birthday = Long.parseLong(query.get("birthday"));
            time = Long.parseLong(query.get("time"));
        } catch (NumberFormatException e) {
            throw new ApiError("VALIDATION", "birthday and time: epoch milliseconds");
        }
        String period = String.valueOf(query.get("period"));
        String sex = String.valueOf(query.get("sex"));
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        day.setTimeInMillis(birthday);
        int month = day.get(java.util.Calendar.MONTH);
        String sign = SIGNS[(day.get(java.util.Calendar.DAY_OF_MONTH) > SIGN_ENDS[month] ? month + 1 : month) % 12];
        day.setTimeInMillis(time);
        int span = period.equals("month") ? day.get(java.util.Calendar.YEAR) * 12 + day.get(java.util.Calendar.MONTH)
                : period.equals("week") ? (int) (time / (7 * 86400000L)) : (int) (time / 86400000L);
        int seed = Math.abs((sign + sex + period + span).hashCode());
        String mood = MOODS[seed % MOODS.length];
        String text = period.equals("today") ? String.format("%s: сегодня у вас %s день.", sign, mood)
                : String.format("%s: %s будет для вас %s.", sign, period.equals("week") ? "эта неделя" : "этот месяц",
                        mood.replaceAll("(ый|ой)$", period.equals("week") ? "ой" : "ым"));
        text += " Совет звёзд: " + ADVICE[(seed / MOODS.length) % ADVICE.length] + ".";
        if (sex.equals("female") || sex.equals("male")) {
            text += sex.equals("female") ? " Вас ждёт приятный комплимент." : " Вам стоит проявить инициативу.";
        }
        return new JSONObject().put("text", text);
    }

    // ------------------------------------------------------------------ registry

    private static JSONArray registry(JSONObject account) throws JSONException {
        JSONObject values = optObject(account, "registry");
        JSONArray list = new JSONArray();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            list.put(new JSONObject().put("key", key).put("value", values.get(key)));
        }
        return list;
    }

    /** Each {key, value} is stored; a null or absent value deletes the key. */
    private static JSONObject updateRegistry(JSONObject account, JSONArray items) throws JSONException {
        JSONObject values = optObject(account, "registry");
        int inserted = 0, deleted = 0, updated = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String key = item.getString("key");
            if (item.isNull("value") || !item.has("value")) {
                deleted += values.remove(key) != null ? 1 : 0;
            } else if (values.has(key)) {
                updated += values.get(key).equals(item.get("value")) ? 0 : 1;
                values.put(key, item.get("value"));
            } else {
                inserted++;
                values.put(key, item.get("value"));
            }
        }
        return new JSONObject().put("inserted", inserted).put("deleted", deleted).put("updated", updated);
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private static JSONObject optObject(JSONObject parent, String key) throws JSONException {
        if (!parent.has(key)) {
            parent.put(key, new JSONObject());
        }
        return parent.getJSONObject(key);
    }

    private static JSONArray optArray(JSONObject parent, String key) throws JSONException {
        if (!parent.has(key)) {
            parent.put(key, new JSONArray());
        }
        return parent.getJSONArray(key);
    }

    private static void addAll(JSONArray to, JSONArray values) throws JSONException {
        for (int i = 0; values != null && i < values.length(); i++) {
            boolean known = false;
            for (int j = 0; j < to.length(); j++) {
                known |= to.getString(j).equalsIgnoreCase(values.getString(i));
            }
            if (!known && values.getString(i).length() > 0) {
                to.put(values.getString(i));
            }
        }
    }

    private void save() throws IOException {
        if (store != null) {
            FileOutputStream out = new FileOutputStream(store);
            out.write(state.toString().getBytes("UTF-8"));
            out.close();
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** An error answer, thrown from where it is found. */
    private static final class ApiError extends RuntimeException {
        private final String type;

        ApiError(String type, String message) {
            super(message);
            this.type = type;
        }

        String toJson() {
            try {
                return new JSONObject().put("error", new JSONObject().put("type", type).put("message", getMessage())).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
