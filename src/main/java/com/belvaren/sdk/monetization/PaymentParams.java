package com.belvaren.sdk.monetization;

/**
 * An SMS tariff: its amount (priority, in hundredths), currency (title), service number (url) and
 * message prefix (token).
 */
public final class PaymentParams {
    private Integer priority;
    private String title;
    private String url;
    private String token;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
