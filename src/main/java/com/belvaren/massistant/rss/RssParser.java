package com.belvaren.massistant.rss;

import android.util.Xml;

import com.belvaren.massistant.util.AppLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads an RSS 2.0 feed. Real feeds are read as they come: in the encoding their byte-order mark,
 * XML declaration or HTTP charset names (bytes that are no UTF-8 as windows-1251), with HTML
 * entities the XML does not declare, and with dates in the RFC 822 forms and ISO 8601.
 */
public final class RssParser {
    private static final String TAG = RssParser.class.getSimpleName();
    private static final String RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";
    private static final Pattern DECLARED = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([\\w.:-]+)[\"']");
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final String[] DATE_FORMATS = {"d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss XXX",
        "d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    private RssParser() {
    }

    /** The feed at this address; null when it can't be had or read. */
    public static RssFeed parse(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.warn(TAG, "%s answered %d", url, connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return read(decode(body.toByteArray(), connection.getContentType()));
        } catch (IOException e) {
            AppLog.warn(TAG, "Cannot load %s: %s", url, e);
            return null;
        } catch (XmlPullParserException e) {
            AppLog.warn(TAG, "Cannot read %s: %s", url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String decode(byte[] bytes, String contentType) {
        String charset = null;
        int skip = 0;
        if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
            charset = "UTF-8";
            skip = 3;
        } else if (bytes.length >= 2 && ((bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff
                || (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)) {
            charset = "UTF-16";
        } else {
            Matcher m = DECLARED.matcher(new String(bytes, 0, Math.min(bytes.length, 200), Charset.forName("ISO-8859-1")));
            if (m.find()) {
                charset = m.group(1);
            } else if (contentType != null && (m = CHARSET.matcher(contentType)).find()) {
                charset = m.group(1);
            }
        }
        Charset cs = charset != null && Charset.isSupported(charset) ? Charset.forName(charset) : Charset.forName("UTF-8");
        try {
            return cs.newDecoder().decode(ByteBuffer.wrap(bytes, skip, bytes.length - skip)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, skip, bytes.length - skip, Charset.forName("windows-1251"));
        }
    }

    private static RssFeed read(String text) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // undeclared entities (&laquo;, &nbsp;) stay in the text, for the HTML reading of it
        parser.setFeature(RELAXED, true);
        parser.setInput(new StringReader(text));
        RssFeed feed = new RssFeed();
        RssItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    item = new RssItem();
                } else if (item == null) {
                    if ("title".equals(name) && feed.getTitle() == null) {
                        feed.setTitle(text(parser));
                    }
                } else if ("title".equals(name)) {
                    item.setTitle(text(parser));
                } else if ("link".equals(name)) {
                    item.setLink(text(parser));
                } else if ("description".equals(name)) {
                    item.setDescription(text(parser));
                } else if ("source".equals(name)) {
                    item.setSource(text(parser));
                } else if ("pubDate".equals(name) || "dc:date".equals(name)) {
                    item.setDate(parseDate(text(parser)));
                } else if (item.getImage() == null && ("enclosure".equals(name) || "media:content".equals(name)
                        || "media:thumbnail".equals(name))) {
                    String type = parser.getAttributeValue(null, "type");
                    if (type == null || type.startsWith("image")) {
                        item.setImage(parser.getAttributeValue(null, "url"));
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
                if (item.getSource() == null || item.getSource().length() == 0) {
                    item.setSource(feed.getTitle());
                }
                if (item.getImage() == null && item.getDescription() != null) {
                    Matcher m = IMAGE.matcher(item.getDescription());
                    item.setImage(m.find() ? m.group(1) : null);
                }
                feed.getItems().add(item);
                item = null;
            }
        }
        return feed;
    }

    /** The text of the element the parser stands on, its children's included (HTML written unescaped). */
    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    private static Date parseDate(String text) {
        // the weekday ("Tue, ") tells nothing and is often wrong
        String value = text.replaceFirst("^\\p{L}+\\.?,?\\s+(?=\\d{1,2}\\s)", "").replaceAll("\\s+", " ");
        for (String pattern : DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // the next form
            }
        }
        AppLog.detail(TAG, "Unreadable date [%s]", text);
        return null;
    }
}
