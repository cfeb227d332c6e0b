package com.belvaren.massistant.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded RSS channel: its title and its items in the feed's order.
 */
public final class RssFeed {
    private String title;
    private final List items = new ArrayList();

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /** RssItem each. */
    public List getItems() {
        return items;
    }
}
