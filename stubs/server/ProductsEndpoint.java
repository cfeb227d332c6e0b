package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the products part of the app's server, answered through ApiServer (which checks
 * the token): the assistants on offer (v3/products/assistants, v3/products/assistant?alias=), the
 * paid skills (v3/products/skills), the ids the account owns and buying (v3/market/active,
 * v3/market/buy?id=: free products are given, a paid one is refused NOT_ENOUGHT_MONEY unless the
 * account's balance covers it, which only refills (BillingEndpoint) fill), the name the user gave an assistant (v3/assistant), and the animation specs
 * of an assistant's configuration (v3/products/animations). The files these link to are served
 * here to any client with a token (GET /products/...?token=..., from byte N on with
 * "Range: bytes=N-"): the zipped animation types and resources of an assistant, its images, and
 * the voice packages.
 *
 * An assistant's animations are a folder: one sub-folder per animation type ("<type>/<list>/<n>.png",
 * zipped with the type folder as the entries' root) and an optional "resources" folder
 * (resources.xml, regions.xml, sounds/, zipped at the root); thumbnail.png and image.png, when
 * there, are its pictures, else a plain square of a colour of its own stands in. A type's version is the time its files last changed, so a changed
 * folder is offered again to a client that has the old one.
 */
public final class ProductsEndpoint implements HttpHandler {
    private final HttpServer http;
    private final VoicesEndpoint voices;
    /** The assistants in the order added; each also keeps its animations folder ("folder"). */
    private final List<JSONObject> assistants = new ArrayList<JSONObject>();
    /** The paid skills on offer (v3/products/skills), bought like the assistants. */
    private final List<JSONObject> skills = new ArrayList<JSONObject>();
    /** Files served: path under /products/ -> file or folder to zip. */
    private final Map<String, File> files = new HashMap<String, File>();
    /** Zips made so far: path -> version + bytes, made again when the folder changes. */
    private final Map<String, Object[]> zips = new HashMap<String, Object[]>();

    ProductsEndpoint(HttpServer http, VoicesEndpoint voices) {
        this.http = http;
        this.voices = voices;
        http.createContext("/products/", this);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/products/" + path;
    }

    /** An assistant of the catalogue; its animations folder as described above. */
    public synchronized void addAssistant(long id, String alias, String title, int price, long configId, File animations) {
        try {
            assistants.add(new JSONObject().put("id", id).put("alias", alias).put("title", title).put("price", price)
                    .put("assistantConfigId", configId).put("folder", animations.getPath())
                    .put("desc", title).put("descForKnown", "Ваш помощник " + title + ".")
                    .put("descForUnknown", title + " станет вашим помощником после покупки.")
                    .put("extraText", "Помощник «" + title + "»"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        files.put(alias + "/thumbnail.png", new File(animations, "thumbnail.png"));
        files.put(alias + "/image.png", new File(animations, "image.png"));
    }

    /** A voice of the catalogue whose package is the folder's files, zipped (see VoicesEndpoint.add). */
    public synchronized void addVoice(long id, String alias, String title, int price, File folder) {
        String path = "voices/" + alias + ".zip";
        files.put(path, folder);
        voices.add(id, alias, title, zip(path).length, price, url(path), title, url(path));
    }

    /** A paid skill of the catalogue, by its alias (the app asks for it so). */
    public synchronized void addSkill(long id, String alias, String title, int price) {
        try {
            skills.add(new JSONObject().put("id", id).put("alias", alias).put("title", title).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    boolean serves(String path) {
        return path.equals("/v3/products/skills") || path.equals("/v3/products/assistants") || path.equals("/v3/products/assistant")
                || path.equals("/v3/products/animations") || path.startsWith("/v3/market/") || path.equals("/v3/assistant");
    }

    /** The whole answer: {"data":...} or {"error":{type, message}}. */
    synchronized JSONObject answer(String path, boolean post, Map<String, String> query, String body, JSONObject account)
            throws JSONException {
        if (path.equals("/v3/products/assistants")) {
            JSONArray list = new JSONArray();
            for (JSONObject assistant : assistants) {
                list.put(describe(assistant));
            }
            return data(list);
        } else if (path.equals("/v3/products/assistant")) {
            JSONObject assistant = find("alias", query.get("alias"));
            return assistant == null ? error("NOT_FOUND", "no assistant " + query.get("alias")) : data(describe(assistant));
        } else if (path.equals("/v3/products/animations")) {
            JSONObject request = new JSONObject(body);
            JSONObject assistant = find("assistantConfigId", request.optString("configId"));
            return assistant == null ? error("NOT_FOUND", "no configuration " + request.optString("configId"))
                    : data(animations(assistant, request));
        } else if (path.equals("/v3/products/skills")) {
            return data(new JSONArray(skills));
        } else if (path.equals("/v3/market/active")) {
            return data(owned(account));
        } else if (path.equals("/v3/market/buy") && post) {
            return buy(account, query.get("id"));
        } else if (path.equals("/v3/assistant")) {
            JSONObject names = account.optJSONObject("assistantNames");
            if (names == null) {
                account.put("assistantNames", names = new JSONObject());
            }
            if (post) {
                JSONObject sent = new JSONObject(body);
                names.put(sent.getString("id"), sent.isNull("name") ? JSONObject.NULL : sent.get("name"));
                query.put("id", sent.getString("id"));
            }
            return data(new JSONObject().put("id", Long.parseLong(query.get("id"))).put("name", names.opt(query.get("id"))));
        }
        return error("NOT_IMPLEMENTED", path);
    }

    private JSONObject find(String key, String value) {
        for (JSONObject assistant : assistants) {
            if (assistant.optString(key).equals(value)) {
                return assistant;
            }
        }
        return null;
    }

    private JSONObject describe(JSONObject assistant) throws JSONException {
        JSONObject answer = new JSONObject(assistant.toString());
        answer.remove("folder");
        int size = 0;
        for (JSONObject animation : packages(assistant)) {
            size += animation.getInt("size");
        }
        String alias = assistant.getString("alias");
        return answer.put("size", size).put("thumbnail", url(alias + "/thumbnail.png")).put("image", url(alias + "/image.png"));
    }

    /** Each type and the resources of the assistant, with version, size and url (its zip made). */
    private List<JSONObject> packages(JSONObject assistant) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        File folder = new File(assistant.getString("folder"));
        File[] types = folder.listFiles();
        Arrays.sort(types == null ? new File[0] : types);
        for (int i = 0; types != null && i < types.length; i++) {
            if (types[i].isDirectory()) {
                String path = assistant.getLong("assistantConfigId") + "/" + types[i].getName() + ".zip";
                files.put(path, types[i]);
                byte[] zip = zip(path);
                JSONArray lists = new JSONArray();
                File[] listDirs = types[i].listFiles();
                Arrays.sort(listDirs == null ? new File[0] : listDirs);
                for (int j = 0; listDirs != null && j < listDirs.length; j++) {
                    String[] frames = listDirs[j].list();
                    if (frames != null) {
                        lists.put(new JSONObject().put("name", listDirs[j].getName()).put("count", frames.length));
                    }
                }
                result.add(new JSONObject().put("type", types[i].getName()).put("versionCode", Long.toString(version(types[i])))
                        .put("size", zip.length).put("url", url(path)).put("lists", lists.toString()));
            }
        }
        return result;
    }

    /** The types whose version the client doesn't have, and the resources likewise (or none). */
    private JSONObject animations(JSONObject assistant, JSONObject request) throws JSONException {
        Map<String, String> installed = new HashMap<String, String>();
        JSONArray asked = request.optJSONArray("animations");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            installed.put(asked.getJSONObject(i).getString("type"), asked.getJSONObject(i).optString("versionCode"));
        }
        JSONArray offered = new JSONArray();
        JSONObject resource = null;
        for (JSONObject animation : packages(assistant)) {
            String type = animation.getString("type");
            String version = animation.getString("versionCode");
            if (type.equals("resources")) {
                JSONObject client = request.optJSONObject("resource");
                if (client == null || !version.equals(client.optString("versionCode"))) {
                    resource = new JSONObject().put("versionCode", version).put("url", animation.getString("url"))
                            .put("size", animation.getInt("size"));
                }
            } else if (installed.containsKey(type) && !version.equals(installed.get(type))) {
                offered.put(animation);
            }
        }
        return new JSONObject().put("animations", offered).put("resource", resource == null ? JSONObject.NULL : resource);
    }

    private JSONArray owned(JSONObject account) throws JSONException {
        JSONArray bought = account.optJSONArray("bought");
        if (bought == null) {
            account.put("bought", bought = new JSONArray());
        }
        return bought;
    }

    private JSONObject buy(JSONObject account, String id) throws JSONException {
        JSONObject product = find("id", id);
        for (JSONObject skill : skills) {
            product = product == null && skill.optString("id").equals(id) ? skill : product;
        }
        if (product == null) {
            return error("NOT_FOUND", "no product " + id);
        }
        JSONArray bought = owned(account);
        for (int i = 0; i < bought.length(); i++) {
            if (bought.getLong(i) == product.getLong("id")) {
                return error("ALREADY_BOUGHT", id);
            }
        }
        int price = product.getInt("price");
        if (price > account.optInt("balance", 0)) {
            return error("NOT_ENOUGHT_MONEY", "price " + price);
        }
        account.put("balance", account.optInt("balance", 0) - price);
        BillingEndpoint.record(account, "outcome", product.getString("title"), price);
        bought.put(product.getLong("id"));
        return data(new JSONObject().put("id", product.getLong("id")).put("price", price));
    }

    /** GET /products/<path>?token=...: the file or the zipped folder, 403 or 404 otherwise. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/products/".length());
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : null;
        byte[] bytes = null;
        int status;
        synchronized (this) {
            File file = files.get(path);
            if (token == null || token.length() == 0) {
                status = 403;
            } else if (file != null && !file.exists() && path.endsWith(".png")) {
                bytes = picture(path);
                status = 200;
            } else if (file == null || !file.exists()) {
                status = 404;
            } else {
                bytes = file.isDirectory() ? zip(path) : Files.readAllBytes(file.toPath());
                status = 200;
            }
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (bytes != null && range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            bytes = Arrays.copyOfRange(bytes, from, bytes.length);
            status = 206;
        }
        exchange.sendResponseHeaders(status, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (bytes != null) {
            out.write(bytes);
        }
        out.close();
    }

    /** A plain square PNG, its colour told by the assistant's alias. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((path.split("/")[0].hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The folder of the path zipped (a type folder keeps its name as the entries' root). */
    private byte[] zip(String path) {
        File folder = files.get(path);
        long version = version(folder);
        Object[] made = zips.get(path);
        if (made == null || ((Long) made[0]).longValue() != version) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                boolean root = folder.getName().equals("resources") || path.startsWith("voices/");
                add(zip, folder, root ? "" : folder.getName() + "/");
                zip.close();
                made = new Object[] {Long.valueOf(version), bytes.toByteArray()};
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zips.put(path, made);
        }
        return (byte[]) made[1];
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        Arrays.sort(children == null ? new File[0] : children);
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                add(zip, children[i], prefix + children[i].getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + children[i].getName()));
                zip.write(Files.readAllBytes(children[i].toPath()));
                zip.closeEntry();
            }
        }
    }

    /** The newest change of the folder's files. */
    private static long version(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            newest = Math.max(newest, version(children[i]));
        }
        return newest;
    }

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private static JSONObject error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
    }
}
