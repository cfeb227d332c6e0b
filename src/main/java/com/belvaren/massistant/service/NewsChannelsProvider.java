package com.belvaren.massistant.service;

import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.service.news.NewsChannel;
import com.belvaren.massistant.storage.ChannelsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of a news module as answers: each is named after its channel and makes it the
 * current and the favourite one ({news.currentC}={news.2C}: the module reads "2C" as the second
 * channel).
 */
final class NewsChannelsProvider implements ChannelsListener {
    private final NewsService news;

    NewsChannelsProvider(NewsService news) {
        this.news = news;
    }

    @Override
    public List getItems(String key) {
        List answers = new ArrayList();
        String module = news.getName();
        for (int i = 0; i < news.channels.size(); i++) {
            ActionLabel answer = new ActionLabel();
            answer.setLabel(((NewsChannel) news.channels.get(i)).getName());
            answer.addAction(new ActionArg(String.format("{%s.currentC}={%s.%dC}", module, module, i + 1), null));
            answer.addAction(new ActionArg(String.format("{%s.favoriteC}={%s.%dC}", module, module, i + 1), null));
            answers.add(answer);
        }
        return answers;
    }
}
