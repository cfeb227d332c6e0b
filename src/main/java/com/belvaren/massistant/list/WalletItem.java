package com.belvaren.massistant.list;

import android.content.Context;

/**
 * A row of the wallet's lists: a title with an optional caption and description. The balance row
 * of the wallet screen also tells whether it can be chosen and whether its caption (the history)
 * is a row of its own.
 */
public final class WalletItem {
    private final String title;
    private final String caption;
    private final String description;
    private final boolean enabled;
    private final boolean captionShown;

    public WalletItem(Context context, String title, String caption, boolean enabled, boolean captionShown) {
        this.title = title;
        this.caption = caption;
        this.description = null;
        this.enabled = enabled;
        this.captionShown = captionShown;
    }

    public WalletItem(String title, String caption, String description) {
        this.title = title;
        this.caption = caption;
        this.description = description;
        this.enabled = true;
        this.captionShown = false;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCaptionShown() {
        return captionShown;
    }
}
