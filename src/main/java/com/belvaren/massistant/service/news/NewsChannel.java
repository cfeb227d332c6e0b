package com.belvaren.massistant.service.news;

/**
 * An RSS channel: its name for the user, the adjective its news take ("спортивные"), its address.
 * A news search is a channel with an address only.
 */
public class NewsChannel {
    private String name;
    private String adjective;
    private String url;

    public NewsChannel() {
    }

    public NewsChannel(String name, String adjective, String url) {
        this.name = name;
        this.adjective = adjective;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getAdjective() {
        return adjective;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return name;
    }
}
