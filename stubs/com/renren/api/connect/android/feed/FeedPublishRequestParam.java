package com.renren.api.connect.android.feed;

/**
 * Stands in for the feed post request of the obfuscated Renren Connect SDK: name, description,
 * link, image.
 */
public class FeedPublishRequestParam {

    public FeedPublishRequestParam(String name, String description, String url, String imageUrl) {
    }
}
