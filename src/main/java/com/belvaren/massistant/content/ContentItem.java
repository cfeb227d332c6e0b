package com.belvaren.massistant.content;

import android.text.TextUtils;

/**
 * Content item
 * 
 */
public final class ContentItem {

    private String title;

    private String text;

    private String caption;

    private String link;

    private String image;

    private ContentType type;

    /**
     * Default constructor
     */
    public ContentItem() {
        super();
    }

    /**
     * Constructor with parameters
     * 
     * @param aTitle
     * @param aText
     * @param aLink
     * @param aImage
     * @param aType
     */
    public ContentItem(String aTitle, String aText, String aLink, String aImage,
            ContentType aType) {
        super();
        this.title = aTitle;
        this.text = aText;
        this.link = aLink;
        this.image = aImage;
        this.type = aType;
    }

    /**
     * Truncate string
     * 
     * @param s string to truncate
     * @param max number of symbols.
     * @return truncated String.
     */
    public static String truncate(String s, int max) {
        // s must not be null, and max must be at least 3 when s is longer than max; the result
        // never exceeds max, so "abcdefgh" with max 6 gives "abc...".
        if (s.length() > max) {
            return s.substring(0, max - 3) + "...";
        } else {
            return s;
        }
    }
    
    /**
     * Truncate a string and append three dots to it
     * 
     * @param aMax maximum symbols before truncation
     */
    public void truncateText(int aMax) {
        // The text must not be null; it is replaced in place.
        text = truncate(text, aMax);
    }

    /**
     * Replace tail of the item with custom text
     * 
     * @param aMax max text size
     * @param aReplacement replacement tail
     */
    public void replaceTail(int aMax, String aReplacement) {
        // A null or empty replacement falls back to the three-dot truncation.
        if (TextUtils.isEmpty(aReplacement)) {
            truncateText(aMax);
        } else {
            if (text.length() > aMax) {
                // The replacement must not be longer than aMax; with aMax 10 and a five-character
                // tail, five characters of text are kept.
                text = text.substring(0, aMax - aReplacement.length()) + aReplacement;
            }
        }
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

}
