package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the billing part of the app's server, answered through ApiServer (which checks the
 * token): the account's balance (v3/billing/balance), the refill cards on sale (v3/billing/cardlist),
 * a refill registered before it is paid (POST v3/billing/refill?id=&method=, answering the token the
 * payment carries), and the account's history (v3/billing/history). It also stands in for the
 * payment SDK's server (GET /api1/..., POST /transaction/clientlogs, no token): the SMS tariffs, the
 * payment methods on offer, and the status of a payment, which is never "confirmed": no payment is
 * ever made here. Only a test may call setPaid(true): then a payment asked about is confirmed and
 * pays the oldest refill registered and not yet paid (its amount is added to the balance and to the
 * history as income).
 */
public final class BillingEndpoint implements HttpHandler {
    private final HttpServer http;
    private final Object lock;
    /** The cards on sale, in the order added. */
    private final List<JSONObject> cards = new ArrayList<JSONObject>();
    /** The refills registered: token, card amount, the account, paid. */
    private final List<JSONObject> refills = new ArrayList<JSONObject>();
    private final JSONArray tariffs = new JSONArray();
    private boolean paid;

    BillingEndpoint(HttpServer http, Object lock) {
        this.http = http;
        this.lock = lock;
        http.createContext("/api1/", this);
        http.createContext("/transaction/", this);
    }

    /** The address the payment SDK's server setting takes (no slash at the end). */
    public String getSdkUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * A card of amount units of the app's money, sold by Google (its product id), by SMS (price in
     * kopecks; the SMS tariff of that price is offered too) and by PayPal (price in US cents); a
     * null / 0 leaves that method out.
     */
    public void addCard(long id, String name, int amount, String googleProduct, int smsKopecks, int paypalCents) {
        synchronized (lock) {
            try {
                JSONArray list = new JSONArray();
                if (googleProduct != null) {
                    list.put(new JSONObject().put("method", "GOOGLE").put("cardId", id).put("productId", googleProduct));
                }
                if (smsKopecks > 0) {
                    list.put(new JSONObject().put("method", "SMS").put("cardId", id).put("currency", "RUB")
                            .put("value", smsKopecks).put("loBound", smsKopecks / 10).put("hiBound", smsKopecks / 10));
                    tariffs.put(new JSONObject().put("prefix", "MA").put("amount", smsKopecks).put("currency", "RUB")
                            .put("service_number", "7733"));
                }
                if (paypalCents > 0) {
                    list.put(new JSONObject().put("method", "PAYPAL").put("cardId", id).put("currency", "USD").put("value", paypalCents));
                }
                cards.add(new JSONObject().put("id", id).put("name", name).put("amount", amount).put("list", list));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** For tests only: the payments asked about are confirmed from now on. */
    public void setPaid(boolean paid) {
        synchronized (lock) {
            this.paid = paid;
        }
    }

    boolean serves(String path) {
        return path.startsWith("/v3/billing/");
    }

    /** The whole answer of a v3/billing call: {"data":...} or {"error":...}. */
    JSONObject answer(String path, boolean post, String id, String method, JSONObject account) throws JSONException {
        if (path.equals("/v3/billing/balance")) {
            return data(new JSONObject().put("balance", account.optInt("balance", 0)));
        } else if (path.equals("/v3/billing/cardlist")) {
            return data(new JSONArray(cards));
        } else if (path.equals("/v3/billing/history")) {
            return data(history(account));
        } else if (path.equals("/v3/billing/refill") && post) {
            for (JSONObject card : cards) {
                if (String.valueOf(card.getLong("id")).equals(id) && !"null".equals(String.valueOf(method))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    refills.add(new JSONObject().put("token", token).put("amount", card.getInt("amount"))
                            .put("name", card.getString("name")).put("account", account).put("paid", false));
                    return data(new JSONObject().put("method", method).put("cardId", card.getLong("id")).put("metaInfo", token));
                }
            }
            return new JSONObject().put("error", new JSONObject().put("type", "NOT_FOUND").put("message", "no card " + id));
        }
        return new JSONObject().put("error", new JSONObject().put("type", "NOT_IMPLEMENTED").put("message", path));
    }

    /** An entry of the account's history, newest last. */
    static void record(JSONObject account, String type, String description, int amount) throws JSONException {
        JSONArray history = history(account);
        history.put(new JSONObject().put("id", history.length() + 1).put("type", type).put("desc", description)
                .put("amount", amount).put("ts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date())));
    }

    private static JSONArray history(JSONObject account) throws JSONException {
        if (!account.has("history")) {
            account.put("history", new JSONArray());
        }
        return account.getJSONArray("history");
    }

    /** The payment SDK's server. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String answer;
        synchronized (lock) {
            try {
                if (path.equals("/api1/update/get_currencies")) {
                    answer = "[]";
                } else if (path.equals("/api1/update/get_tariffs")) {
                    answer = new JSONObject().put("successful", "true").put("currencies", tariffs).toString();
                } else if (path.equals("/api1/update/get_payment_methods")) {
                    answer = new JSONObject().put("successful", true)
                            .put("methods", new JSONArray().put("SMS").put("GOOGLE").put("PAYPAL")).toString();
                } else if (path.equals("/api1/billing/get_payment_status")) {
                    answer = new JSONObject().put("result", status(param(query, "event_id"))).toString();
                } else if (path.equals("/transaction/clientlogs")) {
                    answer = new JSONObject().put("result", "ok").toString();
                } else {
                    answer = new JSONObject().put("successful", "false").put("description", "unknown " + path).toString();
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        ApiServer.sendJson(exchange, answer);
    }

    private String status(String event) throws JSONException {
        if (!paid || event == null) {
            return "pending";
        }
        for (JSONObject refill : refills) {
            if (event.equals(refill.optString("event"))) {
                return "confirmed";
            }
        }
        for (JSONObject refill : refills) {
            if (!refill.getBoolean("paid")) {
                JSONObject account = refill.getJSONObject("account");
                refill.put("paid", true).put("event", event);
                account.put("balance", account.optInt("balance", 0) + refill.getInt("amount"));
                record(account, "income", refill.getString("name"), refill.getInt("amount"));
                return "confirmed";
            }
        }
        return "pending";
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }
}
