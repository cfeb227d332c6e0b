/*
 * Supplies RSS news to the assistant through a channel list parsed from a raw resource, a current
 * channel and a queue of entries. loadChannelItems is the core path: it fetches the feed when the
 * last update is over 30 minutes old or the database has nothing for the channel, and saves a
 * non-empty result with a new timestamp. Otherwise it serves cached rows until 90 minutes have
 * passed. handleCommand "load" fills currentEntries, "next" pops the head into currentEntry, and
 * getProperty reads that entry's attributes; names starting with push go to the owned NewsPush.
 */
package com.belvaren.massistant.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.notification.PushManager;
import com.belvaren.massistant.push.NewsPush;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.rss.RssFeed;
import com.belvaren.massistant.rss.RssItem;
import com.belvaren.massistant.rss.RssParser;
import com.belvaren.massistant.service.news.ChannelParser;
import com.belvaren.massistant.service.news.NewsChannel;
import com.belvaren.massistant.service.news.NewsDatabase;
import com.belvaren.massistant.service.news.NewsEntry;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;
import com.belvaren.massistant.content.SourceAddress;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.storage.ChannelsListener;
import com.belvaren.massistant.util.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves RSS news channels. Entries are cached in NewsDatabase, and freshness comes from a
 * last-update timestamp in PreferenceStore.
 */
public class NewsService
extends ServiceAdapter
{
private static final String logTag = NewsService.class.getSimpleName();
private NewsPush newsPush;
protected MAssistantService service;
private NewsDatabase newsDatabase;
protected NewsChannel currentChannel;
/**
 * Filled by loadChannels. The stored favourite index and the one-based digit property both index
 * into it.
 */
protected LinkedList channels;
private NewsEntry currentEntry;
/**
 * Queue consumed from the front by the "next" command.
 */
private List currentEntries;
private ChannelsListener channelsListener = new NewsChannelsProvider(this);

protected void loadChannels() {
	// Subclasses override this method; it is called from the three-argument constructor, so an
	// override runs before the subclass's own fields are assigned.
	InputStream inputStream = service.getResources().openRawResource(R.raw.rss_channels);
	List<NewsChannel> channels = ChannelParser.parse(inputStream);
	this.channels = new LinkedList();
	for (NewsChannel channelInfo : channels) {
	    this.channels.add(channelInfo);
	}
	
}

private List getItems(NewsChannel channel, boolean myIsFinishUpdate) {
    // The expiry check runs before reading. For example, a timestamp 100 minutes old clears every
    // channel, so the read below returns nothing.
    if (isCacheExpired()) {
	AppLog.warn(logTag, "DB cache is expired");
	newsDatabase.clear();
    }
    List items = newsDatabase.getItems(channel, myIsFinishUpdate);
    if (items == null || items.isEmpty()) {
	AppLog.warn(logTag, "No news items for channel [%s] in DB", channel.getName());
    } else {
	AppLog.detail(logTag, "Got %d items from news DB cache", items.size());
    }
    return items;
}

/**
 * Synchronized, so fetches on one instance run one at a time. It returns null when the channel is
 * null or the feed cannot be parsed, and otherwise a list that may be empty.
 */
protected synchronized List fetchRssItems(NewsChannel channel) {
    List newItems = null;
    if (channel == null)
	AppLog.warn(logTag, "Cannot get RSS feed: channel is null");
    else {
	RssFeed feed = RssParser.parse(SourceAddress.of(service, channel.getUrl()));
	if (feed == null)
	    AppLog.warn(logTag, "Cannot get RSS feed");
	else {
	    newItems = new ArrayList();
	    Iterator iterator = feed.getItems().iterator();
	    while (iterator.hasNext()) {
		RssItem rssItem = (RssItem) iterator.next();
		NewsEntry entry = new NewsEntry(service, rssItem);
		newItems.add(entry);
	    }
	    AppLog.detail(logTag, "Parsed %d items from RSS", newItems.size());
	}
    }
    return newItems;
}

/**
 * Returns saved-then-reread items after a non-empty fetch, cached items while the cache is not
 * expired, and otherwise the fetch result, which is null or empty. handleCommand("load") maps these to
 * "success", "fail" or "finished".
 */
protected List loadChannelItems(NewsChannel channel,
				boolean myIsFinishUpdate) {
    List newItems = null;
    if (channel != null) {
	// Fetch when more than 30 minutes have passed or the channel has no rows. For example, with
	// the last update 10 minutes ago and 5 cached rows, no fetch happens and the cache branch
	// below serves the rows.
	if (isUpdateRequired()
	    || newsDatabase.count(channel) == 0) {
	    AppLog.info(logTag, "News update for [%s] is required",
		     channel.getName());
	    newItems = fetchRssItems(channel);
	}
	// Only a non-empty fetch moves the timestamp; after an empty or failed fetch isUpdateRequired
	// stays true, so the next call fetches again.
	if (newItems != null && !newItems.isEmpty()) {
	    newsDatabase.saveItems(channel, newItems);
	    saveUpdateTime();
	    // Items are reread from the database after saving; the timestamp was just written, so the
	    // expiry check inside getItems clears nothing.
	    List items = getItems(channel, myIsFinishUpdate);
	    return items;
	}
	// After no usable fetch, a timestamp older than 90 minutes clears the database and removes the
	// timestamp. The missing key then reads as not expired in isCacheExpired and as
	// update-required in isUpdateRequired.
	if (isCacheExpired()) {
	    AppLog.warn(logTag, "News are expired");
	    newsDatabase.clear();
	    clearUpdateTime();
	} else {
	    AppLog.info(logTag, "DB cache is still actual", new Object[0]);
	    newItems = getItems(channel, myIsFinishUpdate);
	}
    }
    return newItems;
}

/**
 * Only this constructor creates the database and loads channels; it registers the service itself
 * with PushManager.
 */
public NewsService(MAssistantService service, int rawDefaultResource, String defaultCacheFileName) {
    super(service, rawDefaultResource);
    this.service = service;
    newsDatabase = new NewsDatabase(service);
    loadChannels();
    PushManager.getInstance(service).register(this);
}

/**
 * No database, channel list or push is created here.
 */
public NewsService(MAssistantService service, String defaultCacheFileName) {
    super(service, 0);
    this.service = service;
    PushManager.getInstance(service).register(this);
}

/**
 * Only this constructor creates newsPush; the three-argument constructor leaves it null.
 */
public NewsService(MAssistantService service) {
    this(service, R.raw.service_news, "news_cache_file");
    newsPush = new NewsPush(this, service);
    PushManager.getInstance(service).register(newsPush);
}

@Override
public void onCreate() {
    super.onCreate();
}

@Override
public void onDestroy() {
    super.onDestroy();
}

@Override
public String getName() {
    return "news";
}

public boolean hasNewItems() {
	// Has the same side effects as "load": it may fetch, save or clear the cache. It returns true
	// for cached as well as freshly fetched items.
	List currentItems = loadChannelItems(currentChannel, true);
    return currentItems != null && !currentItems.isEmpty();
}

protected void saveCurrentEntry() {
    newsDatabase.saveEntry(currentEntry);
}

@Override
public Object handleCommand(String method, Object argument) {
    Object result;
    if ("load".equals(method)) {
	// For example, a null fetch with an expired cache gives "fail", an empty fetch with an expired
	// cache gives "finished", and cached rows give "success".
	currentEntries = loadChannelItems(currentChannel, true);
	result = currentEntries == null ? "fail"
		: (currentEntries.isEmpty()) ? "finished" : "success";
    } else if ("next".equals(method)) {
	if (currentEntries == null || currentEntries.isEmpty()) {
	    result = Boolean.FALSE;
	} else {
	    // The head entry is removed and written back through saveCurrentEntry; the result is false
	    // only if the list held a null.
	    currentEntry = (NewsEntry) currentEntries.remove(0);
	    saveCurrentEntry();
	    result = currentEntry != null;
	}
    } else if (method.startsWith("push")) {
	// Drops "push" and one separator character, so "push.state" becomes "state".
	String signal = method.substring("push".length() + 1);
	result = newsPush.handleCommand(signal, argument);
    } else {
	AppLog.error(logTag, "Unknown method: [%s]", method);
	result = super.handleCommand(method, argument);
    }
    return result;
}

private Object getCurrentEntryAttribute(String attribute) {
    Object result;
    if (currentEntry == null)
	result = null;
    else if ("hasImage".equals(attribute)) {
	AppLog.detail(logTag, "Current entry image: %s",
		 new Object[] { currentEntry.getImage() });
	// hasImage is TRUE only for a non-empty image string.
	result = !(TextUtils.isEmpty(currentEntry.getImage())) ? Boolean.TRUE
		: Boolean.FALSE;
    } else if ("speechText".equals(attribute))
	result = currentEntry.getTitle();
    else if ("bubbleText".equals(attribute)) {
	if (TextUtils.isEmpty(currentEntry.getSource())) {
	    result = currentEntry.getTitle();
	} else {
	    // For example, title "Storm" with source "Radio" gives "Storm (Radio)".
	    result = String.format("%s (%s)", new Object[] {
		currentEntry.getTitle(), currentEntry.getSource() });
	}
    } else if ("link".equals(attribute))
	result = currentEntry.getLink();
    else if ("image".equals(attribute))
	result = currentEntry.getImage();
    else {
	AppLog.error(logTag,
		 "Cannot get attribute [%s] for current news entry",
		 attribute);
	result = null;
    }
    return result;
}

public Object getChannelAttribute(NewsChannel channel, String attribute) {
    Object result;
    if ("adjective".equals(attribute)) {
	result = channel.getAdjective();
    } else {
	AppLog.error(logTag, "Cannot get attribute [%s] for channel",
		 attribute);
	result = null;
    }
    return result;
}

@Override
public Object getProperty(String argument) {
    Object result;
    // A name with exactly two dot-separated parts picks a target and an attribute, such as
    // "current.link" for the current entry's link.
    String[] terms = argument.split("\\.");
    if (terms.length == 2) {
	if ("current".equals(terms[0])) {
	    result = getCurrentEntryAttribute(terms[1]);
	} else if ("currentC".equals(terms[0])) {
	    result = getChannelAttribute(currentChannel, terms[1]);
	} else if ("favoriteC".equals(terms[0])) {
	    result = getChannelAttribute(getFavoriteChannel(), terms[1]);
	} else if ("push".equals(terms[0])) {
	    result = newsPush.getProperty(terms[1]);
	} else {
	    result = super.getProperty(argument);
	}
    } else if (Character.isDigit(argument.charAt(0))) {
	result = null;
	// one-based channel number; the last character is dropped
	String substring = argument.substring(0, argument.length() - 1);

	try {
	    int number = Integer.parseInt(substring) - 1;
	    if (number < 0 || number >= this.channels.size()) {
		result = null;
	    } else {
		result = (NewsChannel) this.channels.get(number);
	    }
	} catch (NumberFormatException ex) {
	    result = null;
	}
    } else if ("channels".equals(argument)) {
	result = this.channelsListener;
    } else if (argument.startsWith("push")) {
	// Same prefix stripping as in handleCommand.
	String signal = argument.substring("push".length() + 1);
	result = newsPush.getProperty(signal);
    } else if ("favoriteC".equals(argument)) {
	result = getFavoriteChannel();
    } else if ("sendSource".equals(argument)) {
	if (this.currentEntry == null) {
	    AppLog.error(logTag, "Cannot send empty news entry");
	    result = null;
	} else {
	    String channelTitle = getContext().getString(R.string.subject_news);
	    result = new ContentItem(channelTitle,
		    this.currentEntry.getTitle(),
			    this.currentEntry.getLink(),
		    "news", ContentType.LINK);
	}
    } else {
	result = super.getProperty(argument);
    }
    return result;
}

@Override
public void setProperty(String method, Object argument) {
    // Any name containing push is routed here, and its first five characters are dropped, so it
    // must begin with push for the rest to be the signal name.
    if (method.contains("push")) {
	String signal = method.substring("push".length() + 1);
	this.newsPush.setProperty(signal, argument);
	return;
    } else if ("favoriteC".equals(method)) {
	if (argument instanceof NewsChannel) {
	    NewsChannel channel = (NewsChannel) argument;
	    // Channels are compared by identity and the zero-based index is stored, so only an
	    // instance taken from this list is recorded.
	    for (int ii = 0; ii < this.channels.size(); ii++) {
		if (channel == this.channels.get(ii)) {
		    PreferenceStore.getInstance((Context) this.service).put(
			    "news_service_favorite", Integer.valueOf(ii));
		    break;
		}
	    }
	} else {
	    AppLog.error(logTag,
		     "Cannot initialize favorite channel: value is not Channel but %s",
		     new Object[] { argument.getClass().getName() });
	    // A wrong argument type returns without notifying the listener; every other path reaches
	    // the notification, including a favourite channel not found in the list.
	    return;
	}
    } else if ("currentC".equals(method)) {
	if (argument instanceof NewsChannel) {
	    NewsChannel channel = (NewsChannel) argument;
	    this.currentChannel = channel;
	} else {
	    return;
	}
    } else {
	super.setProperty(method, argument);
    }
    if (this.listener != null)
	this.listener.onRegistryUpdated(this);
}

public void setCurrentChannel(NewsChannel value) {
    this.currentChannel = value;
}

public NewsChannel getFavoriteChannel() {
    // The stored index defaults to -1; any out-of-range value falls back to the first channel, and
    // LinkedList.get(0) throws if the list is empty.
    int channelIndex = PreferenceStore.getInstance((Context) this.service).getInt(
	    "news_service_favorite", -1);
    NewsChannel channel;
    if (channelIndex < 0 || channelIndex >= this.channels.size()) {
	AppLog.detail(logTag,
		 "Cannot get favorite channel [%d] in %d items",
		 channelIndex, this.channels.size());
	channel = (NewsChannel) this.channels.get(0);
    } else
	channel = (NewsChannel) this.channels.get(channelIndex);
    return channel;
}

@Override
public List getTasks() {
    // Arrays.asList gives a fixed-size list holding the single push.
    return Arrays.asList(new Push[] { this.newsPush });
}

@Override
public String getTitle() {
    return "news_connect.\u041f";
}

public void refresh() {
    this.newsPush.refresh();
}

private boolean isUpdateRequired() {
    long lastUpdateTime = PreferenceStore.getInstance((Context) service).getLong(
	    "com.belvaren.massistant.service.NewsService.KEY_LAST_UPDATE_TIME",
	    0L);
    long currentTime = System.currentTimeMillis();
    // 1800000 ms is 30 minutes, and a missing timestamp reads as 0, so an update is then required.
    // For example, a save at 12:00 checked at 12:31 returns true.
    boolean myIsUpdateRequired = (currentTime - lastUpdateTime) > 1800000L;
    AppLog.detail(logTag, "Update is %srequired at %tT (last update at %tT)",
	     new Object[] { myIsUpdateRequired ? "" : "not ",
		     new Long(currentTime), new Long(lastUpdateTime) });
    return myIsUpdateRequired;
}

private void clearUpdateTime() {
    PreferenceStore.getInstance((Context) service).remove(
	    "com.belvaren.massistant.service.NewsService.KEY_LAST_UPDATE_TIME");
}

private boolean isCacheExpired() {
    PreferenceStore preferences = PreferenceStore.getInstance((Context) service);
    long currentTime = System.currentTimeMillis();
    long latestTime;
    // A missing timestamp defaults to now, so the cache is then never expired; otherwise 5400000
    // ms (90 minutes) is the limit.
    latestTime = preferences.getLong(
	    "com.belvaren.massistant.service.NewsService.KEY_LAST_UPDATE_TIME",
	    currentTime);
    boolean myIsCacheExpired;
    myIsCacheExpired = (currentTime - latestTime > 5400000L);
    return myIsCacheExpired;
}

private void saveUpdateTime() {
    PreferenceStore preferences = PreferenceStore.getInstance((Context) service);
    long currentTime = System.currentTimeMillis();
    AppLog.detail("widget", "Saving update time: %tT",
	     new Long(currentTime));
    preferences
	    .put("com.belvaren.massistant.service.NewsService.KEY_LAST_UPDATE_TIME",
	       Long.valueOf(currentTime));
}
}
