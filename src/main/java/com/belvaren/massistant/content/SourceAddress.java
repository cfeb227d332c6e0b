package com.belvaren.massistant.content;

import android.content.Context;

import com.belvaren.massistant.engine.PreferenceStore;

import java.util.regex.Matcher;

/**
 * Where a content source (an RSS channel, the news search, the wiki) is read from. The stored
 * setting content_host, when set, takes the place of the address's scheme and keeps its host as
 * the first step of the path: with content_host "http://127.0.0.1:8080/content",
 * "https://lenta.ru/rss/news" is read from "http://127.0.0.1:8080/content/lenta.ru/rss/news".
 */
public final class SourceAddress {
    private SourceAddress() {
    }

    public static String of(Context context, String url) {
        String host = PreferenceStore.getInstance(context).getString("content_host");
        if (host == null || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://", Matcher.quoteReplacement(host.replaceFirst("/*$", "/")));
    }
}
