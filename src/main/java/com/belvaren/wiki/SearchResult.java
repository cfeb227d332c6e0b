package com.belvaren.wiki;

/**
 * A wiki article found: the plain text of its introduction and its address. It is incomplete when
 * it is a disambiguation page or has no text of its own.
 */
public final class SearchResult {
    private final String text;
    private final String link;
    private final boolean complete;

    SearchResult(String text, String link, boolean complete) {
        this.text = text;
        this.link = link;
        this.complete = complete;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public boolean isComplete() {
        return complete;
    }
}
