package com.belvaren.massistant.rss;

import java.util.Date;

/**
 * One item of an RSS feed, as the feed gives it (title and description may hold HTML).
 */
public final class RssItem {
    private String title;
    private String link;
    private String description;
    private String source;
    private String image;
    private Date date;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    /** The item's own source (a search feed's), else the channel's title. */
    public String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    /** An image of the item: its enclosure, media content or thumbnail, else the first img of its description. */
    public String getImage() {
        return image;
    }

    void setImage(String image) {
        this.image = image;
    }

    /** Publication date; null when the feed gives none that can be read. */
    public Date getDate() {
        return date;
    }

    void setDate(Date date) {
        this.date = date;
    }
}
