package com.belvaren.massistant.service.news;

import android.content.Context;
import android.text.Html;

import com.belvaren.massistant.rss.RssItem;

/**
 * A news item as the assistant tells it: title and source as plain text, link and image.
 */
public class NewsEntry {
    private final String title;
    private final String source;
    private final String link;
    private final String image;
    private final long date;

    public NewsEntry(Context context, RssItem item) {
        this(plain(item.getTitle()), plain(item.getSource()), item.getLink(), item.getImage(),
                item.getDate() == null ? 0L : item.getDate().getTime());
    }

    NewsEntry(String title, String source, String link, String image, long date) {
        this.title = title;
        this.source = source;
        this.link = link;
        this.image = image;
        this.date = date;
    }

    /** Text without tags and entities, in one line. */
    private static String plain(String html) {
        return html == null ? null : Html.fromHtml(html).toString().replaceAll("[\\s\u00a0]+", " ").trim();
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    /** Publication time (ms), 0 when unknown. */
    long getDate() {
        return date;
    }
}
