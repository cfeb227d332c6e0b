/*
 * Reads a news RSS feed built from a search query and lets scripts step through its entries one at
 * a time. "makeChannel" formats the URL from a string resource and stores it without touching the
 * network. "load" parses the feed into NewsEntry objects, and "next" pops the first entry into
 * current. getProperty then exposes fields of current, and "sendSource" wraps it as a shareable
 * link. The commands must come in that order: load without makeChannel reports "fail", and next
 * before load reports false.
 */
package com.belvaren.massistant.service;

import android.text.TextUtils;
import android.util.Log;

import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;
import com.belvaren.massistant.content.SourceAddress;
import com.belvaren.massistant.rss.RssFeed;
import com.belvaren.massistant.rss.RssItem;
import com.belvaren.massistant.rss.RssParser;
import com.belvaren.massistant.service.news.NewsChannel;
import com.belvaren.massistant.service.news.NewsEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GNewsService extends ServiceAdapter {
    private static final String TAG10 = GNewsService.class.getSimpleName();
    private NewsChannel feed;
    private List items;
    /**
     * Entry taken by the last "next"; before any, every "current.*" property returns null.
     */
    private NewsEntry current;

    public GNewsService(MAssistantService service) {
        super(service);
    }

    public String getName() {
        return "gnews";
    }

    public boolean isReady() {
        return true;
    }

    public Object handleCommand(String command, Object data) {
        if (command.equals("makeChannel")) {
            if (!(data instanceof String)) {
                // Non-string data gives the string "false", not a Boolean, matching the string
                // "true" returned on success.
                return Boolean.FALSE.toString();
            }
            // The one-argument URLEncoder.encode uses the platform default charset; a query such
            // as "a b" becomes "a+b" before it is put into the format string.
            String token = String.format(
                    // format string
                    context.getString(R.string.gnews_url_format_string),
                    // token
                    URLEncoder.encode((String) data)
            );
            if (BuildConfig.DEBUG) {
                Log.d(TAG10, "GNews url: " + token);
            }
            NewsChannel newsFeed = new NewsChannel();
            newsFeed.setUrl(SourceAddress.of(context, token));

            /**
             * load later! no network here!
             */
            feed = newsFeed;
            return Boolean.TRUE.toString();
        } else if ("load".equals(command)) {
            items = loadItems(feed);
            // There are three outcomes: "fail" when no channel exists or parsing returned null,
            // "finished" when the feed had no items, and "success" otherwise.
            return items == null ? "fail" : items.isEmpty() ? "finished" : "success";
        } else if ("next".equals(command)) {
            if (items == null || items.isEmpty()) {
                return false;
            }
            // Entries are removed from the front, so they come out in feed order and each appears
            // once.
            current = (NewsEntry) items.remove(0);
            return current != null;
        } else {
            return super.handleCommand(command, data);
        }
    }

    public Object getProperty(String id) {

        String[] chain = id.split("\\.");
        // Only two-part ids are routed to current; a three-part id such as "current.link.x" goes
        // to ServiceAdapter.
        if (chain.length == 2) {

            if ("current".equals(chain[0])) {
                String field_id = chain[1];
                if (current == null) {
                    return null;
                }
                if ("hasImage".equals(field_id)) {
                    if (BuildConfig.DEBUG) {
                        Log.d(TAG10, "Image path: " + current.getImage());
                    }
                    return !TextUtils.isEmpty(current.getImage());
                } else if ("speechText".equals(field_id)) {
                    return current.getTitle();
                } else if ("bubbleText".equals(field_id)) {
                    // Appends the source in brackets when there is one, e.g. "Title (Source)", and
                    // otherwise gives just the title.
                    return !TextUtils.isEmpty(current.getSource())
                            ? String.format("%s (%s)", current.getTitle(), current.getSource())
                            : current.getTitle();
                } else if ("link".equals(field_id)) {
                    return current.getLink();
                } else if ("image".equals(field_id)) {
                    return current.getImage();
                }

                // Unknown current fields return null here instead of falling back to
                // ServiceAdapter.
                if (BuildConfig.DEBUG) {
                    Log.d(TAG10, "Routing " + current.getClass().getSimpleName() + " field: " + field_id);
                }

                return null;
            }

        } else if ("sendSource".equals(id)) {
            if (current == null) {
                if (BuildConfig.DEBUG)
                    Log.d(TAG10, "No news item selected");
                return null;
            }
            // Bundles title and link under the news subject string, with type LINK, for sharing.
            return new ContentItem(
                    // subject_news
                    context.getApplicationContext().getString(R.string.subject_news),
                    current.getTitle(), current.getLink(),
                    "news",
                    ContentType.LINK
            );
        }
        return super.getProperty(id);
    }

    public void onPause() {
    }

    /**
     * synchronized, so calls on the same instance parse one at a time.
     */
    private synchronized List loadItems(NewsChannel newsFeed) {

        if (newsFeed == null) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG10, "GNews feed is not initialized");
            }
            return null;
        }

        RssFeed board = RssParser.parse(newsFeed.getUrl());
        if (board == null) {
            if (BuildConfig.DEBUG)
                Log.d(TAG10, "loading returned null");
            return null;
        }

        List loaded = new ArrayList();
        List items = board.getItems();
        RssItem item;
        // The update clause adds a NewsEntry after each item is read, so every RssItem becomes
        // exactly one entry in feed order; three items give three entries.
        for (Iterator iterator = items.iterator(); iterator.hasNext(); loaded.add(new NewsEntry(context, item))) {
            item = (RssItem) iterator.next();
        }

        if (BuildConfig.DEBUG) {
            Log.d(TAG10, "Loaded " + loaded.size() + " items");
        }

        return loaded;
    }
}
