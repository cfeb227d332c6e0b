package com.renren.api.connect.android.feed;

/**
 * Stands in for feed.c of the obfuscated Renren Connect SDK, the answer to a feed post: a() = the
 * post id.
 */
public interface c {

    int a();
}
