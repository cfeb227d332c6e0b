/*
 * Shows the news push dialog for the favourite channel when that channel has items to offer.
 * refresh looks up the "news" service through the host service, makes the favourite channel
 * current, and calls showCurrentDialog only if hasNewItems is true. That check loads items and may
 * fetch, save or clear the news cache.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.NewsService;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.news.NewsChannel;

public class NewsPush extends Push {
    private static final String ACTION_PUSH = "com.belvaren.massistant.ACTION_NEWS_PUSH";

    private final MAssistantService service;

    public NewsPush(AbstractModule serviceHost, MAssistantService service) {
        super(serviceHost, service, R.raw.news_push);
        this.service = service;
    }

    @Override
    public int getRawResId() {
        return R.raw.news_push;
    }

    @Override
    public String getAction() {
        return ACTION_PUSH;
    }

    @Override public void refresh() {
        NewsService service = (NewsService) this.service.findService("news");
        // getFavoriteChannel falls back to the first channel, so null comes back only when the
        // stored list holds a null entry.
        NewsChannel channel = service.getFavoriteChannel();
        if (channel != null) {
            // The current channel is shared state: handleCommand "load" and the "currentC"
            // properties read it later.
            service.setCurrentChannel(channel);
            if (service.hasNewItems()) showCurrentDialog();
        }
    }
}
