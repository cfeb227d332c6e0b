package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the skills part of the app's server: the skills list (v3/skills/list, answered
 * through ApiServer, which checks the token) and the skill zips the list links to
 * (GET /skills/<id>_<revision>.zip?token=..., served here). The skills come from a folder given
 * with setFolder: each "<id>_<revision>" folder in it is a skill (META-INF/service.json and its
 * dialog), zipped when asked for; the list offers the highest revision of each id.
 */
public final class SkillsEndpoint implements HttpHandler {
    private static final Pattern SKILL_DIR = Pattern.compile("([_\\-\\w\\d]+)_([0-9]+)");

    private File folder;
    /** The tokens of the clients that asked for the list: a zip is given only to them. */
    private final Set<String> tokens = new HashSet<String>();

    SkillsEndpoint(HttpServer http) {
        http.createContext("/skills/", this);
    }

    /** The folder of the skills offered; none (an empty list) until set. */
    public synchronized void setFolder(File folder) {
        this.folder = folder;
    }

    synchronized File getFolder() {
        return folder;
    }

    /** The list's data: [{"id","revision","url"}], one entry per skill id, its highest revision. */
    synchronized JSONArray list(String token, String serverUrl) throws JSONException {
        tokens.add(token);
        TreeMap<String, Integer> latest = new TreeMap<String, Integer>();
        File[] dirs = folder == null ? null : folder.listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            Matcher m = SKILL_DIR.matcher(dirs[i].getName());
            if (dirs[i].isDirectory() && m.matches()) {
                int revision = Integer.parseInt(m.group(2));
                if (!latest.containsKey(m.group(1)) || latest.get(m.group(1)) < revision) {
                    latest.put(m.group(1), revision);
                }
            }
        }
        JSONArray data = new JSONArray();
        for (String id : latest.keySet()) {
            String name = id + "_" + latest.get(id);
            data.put(new JSONObject().put("id", id).put("revision", latest.get(id)).put("url", serverUrl + "skills/" + name + ".zip"));
        }
        return data;
    }

    /** GET /skills/<id>_<revision>.zip?token=...: the zipped skill folder; 403 or 404 otherwise. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/skills/".length());
        String query = exchange.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : null;
        byte[] zip = null;
        int status;
        synchronized (this) {
            File dir = folder == null || !name.endsWith(".zip") ? null : new File(folder, name.substring(0, name.length() - 4));
            if (!tokens.contains(token)) {
                status = 403;
            } else if (dir == null || !dir.isDirectory() || !SKILL_DIR.matcher(dir.getName()).matches()) {
                status = 404;
            } else {
                zip = zip(dir);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, zip == null ? -1 : zip.length);
        OutputStream out = exchange.getResponseBody();
        if (zip != null) {
            out.write(zip);
        }
        out.close();
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        add(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                add(zip, files[i], prefix + files[i].getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + files[i].getName()));
                zip.write(Files.readAllBytes(files[i].toPath()));
                zip.closeEntry();
            }
        }
    }
}
