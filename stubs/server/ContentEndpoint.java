package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the content sources the app reads from the internet, which can't be reached here:
 * RSS channels, the news search (an RSS feed of the news found for some words) and a wiki's
 * MediaWiki API. It answers under /content/: the app reads a source's address "https://host/path"
 * from "&lt;server&gt;/content/host/path" when its setting content_host is getUrl() + "content"
 * (the app's content.SourceAddress). What it serves comes from a folder given with setFolder:
 * <ul>
 * <li>host/path: a file, served as it is (an RSS channel, in whatever encoding it is written);
 * <li>host/rss/search?q=words: an RSS feed of the items of all the channels in the folder whose
 * titles hold all the words (each with its channel's title as source);
 * <li>host/w/api.php?action=query (titles=, or generator=search with gsrsearch=): the articles
 * host/wiki/&lt;title&gt;.txt, in wiki markup: their introduction (the text before the first "=="
 * heading, with [[link|text]] read as its text and {{templates}} dropped) as extract, their address
 * as fullurl; {{неоднозначность}} marks a disambiguation page. Titles match in any case; the
 * search gives the articles whose title holds the words, then those whose text does.
 * </ul>
 */
public final class ContentEndpoint implements HttpHandler {
    private static final Pattern ITEM = Pattern.compile("(?s)<item>(.*?)</item>");
    private static final Pattern TITLE = Pattern.compile("(?s)<title>(.*?)</title>");
    private static final Pattern DECLARED = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([\\w.:-]+)[\"']");

    private File folder;

    ContentEndpoint(HttpServer http) {
        http.createContext("/content/", this);
    }

    /** The folder of what is served; nothing (404) until set. */
    public synchronized void setFolder(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/content/".length());
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int slash = path.indexOf('/');
        String host = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        byte[] body = null;
        String type = "application/xml";
        try {
            synchronized (this) {
                File file = folder == null ? null : new File(folder, path);
                if (folder == null) {
                    body = null;
                } else if (rest.equals("w/api.php")) {
                    body = wiki(host, query).toString().getBytes("UTF-8");
                    type = "application/json; charset=utf-8";
                } else if (rest.equals("rss/search")) {
                    body = search(query.get("q")).getBytes("UTF-8");
                    type = "application/rss+xml; charset=utf-8";
                } else if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ------------------------------------------------------------------ news search

    private String search(String words) throws IOException {
        List<String> wanted = words == null ? new ArrayList<String>() : Arrays.asList(words.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        StringBuilder items = new StringBuilder();
        for (File feed : feeds(folder, new ArrayList<File>())) {
            byte[] bytes = Files.readAllBytes(feed.toPath());
            Matcher declared = DECLARED.matcher(new String(bytes, 0, Math.min(bytes.length, 200), "ISO-8859-1"));
            String text = new String(bytes, declared.find() && Charset.isSupported(declared.group(1)) ? declared.group(1) : "UTF-8");
            Matcher channel = TITLE.matcher(text);
            String source = channel.find() ? channel.group(1) : feed.getName();
            for (Matcher item = ITEM.matcher(text); item.find(); ) {
                Matcher title = TITLE.matcher(item.group(1));
                if (title.find() && holdsAll(title.group(1), wanted)) {
                    items.append("<item>").append(item.group(1).replaceAll("(?s)<source.*?</source>", ""))
                            .append("<source>").append(source).append("</source></item>\n");
                }
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>Новости</title>\n"
                + items + "</channel></rss>\n";
    }

    /** The channels: every file of the folder but the wiki articles. */
    private static List<File> feeds(File dir, List<File> found) {
        File[] files = dir.isDirectory() ? dir.listFiles() : new File[0];
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory() && !file.getName().equals("wiki")) {
                feeds(file, found);
            } else if (file.isFile()) {
                found.add(file);
            }
        }
        return found;
    }

    private static boolean holdsAll(String text, List<String> words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ wiki

    private JSONObject wiki(String host, Map<String, String> query) throws JSONException, IOException {
        File dir = new File(folder, host + "/wiki");
        List<String> titles = new ArrayList<String>();
        String[] files = dir.list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(".txt")) {
                titles.add(files[i].substring(0, files[i].length() - 4));
            }
        }
        java.util.Collections.sort(titles);
        JSONObject pages = new JSONObject();
        if (query.get("titles") != null) {
            for (String wanted : query.get("titles").split("\\|")) {
                String title = null;
                for (String t : titles) {
                    title = title == null && t.equalsIgnoreCase(wanted.trim()) ? t : title;
                }
                if (title == null) {
                    pages.put(String.valueOf(-1 - pages.length()), new JSONObject().put("ns", 0).put("title", wanted).put("missing", ""));
                } else {
                    pages.put(String.valueOf(titles.indexOf(title) + 1), page(dir, host, title));
                }
            }
        } else if (query.get("gsrsearch") != null) {
            List<String> words = Arrays.asList(query.get("gsrsearch").toLowerCase(Locale.ROOT).trim().split("\\s+"));
            List<String> found = new ArrayList<String>();
            for (String t : titles) {
                if (holdsAll(t, words)) {
                    found.add(t);
                }
            }
            for (String t : titles) {
                if (!found.contains(t) && holdsAll(read(dir, t), words)) {
                    found.add(t);
                }
            }
            int limit = query.containsKey("gsrlimit") ? Integer.parseInt(query.get("gsrlimit")) : 10;
            for (int i = 0; i < found.size() && i < limit; i++) {
                pages.put(String.valueOf(titles.indexOf(found.get(i)) + 1), page(dir, host, found.get(i)).put("index", i + 1));
            }
        }
        JSONObject answer = new JSONObject().put("batchcomplete", "");
        return pages.length() == 0 ? answer : answer.put("query", new JSONObject().put("pages", pages));
    }

    private static JSONObject page(File dir, String host, String title) throws JSONException, IOException {
        String text = read(dir, title);
        String intro = text.split("\n==")[0].replaceAll("\\[\\[[^\\]|]*\\|([^\\]]*)\\]\\]", "$1").replaceAll("\\[\\[([^\\]]*)\\]\\]", "$1")
                .replaceAll("(?s)\\{\\{.*?\\}\\}", "").replaceAll("'{2,}", "").trim();
        JSONObject page = new JSONObject().put("ns", 0).put("title", title).put("extract", intro)
                .put("fullurl", "https://" + host + "/wiki/" + title.replace(' ', '_'));
        if (text.contains("{{неоднозначность}}")) {
            page.put("pageprops", new JSONObject().put("disambiguation", ""));
        }
        return page;
    }

    private static String read(File dir, String title) throws IOException {
        return new String(Files.readAllBytes(new File(dir, title + ".txt").toPath()), "UTF-8");
    }
}
