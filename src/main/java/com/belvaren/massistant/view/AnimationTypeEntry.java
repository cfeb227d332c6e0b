package com.belvaren.massistant.view;

import com.belvaren.massistant.animation.config.AnimationListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation type of an animation set, as animationTypes.xml gives it: its name (id), version
 * code, size, location (0 assets, 1 external) and animations (attachments).
 */
public final class AnimationTypeEntry {
    private List attachments;
    private int location;
    private String id;
    private String versionCode;
    private String size;

    /**
     * Only ASCII A to Z and a to z pass. Letters from other alphabets are rejected.
     */
    static boolean isAsciiLetter(final char character) {
        return character >= 'a' && character <= 'z' || character >= 'A' && character <= 'Z';
    }

    /**
     * Check if size is not positive or not an integer.
     */
    public final boolean isSizeInvalid() {
        // A null size, a non-numeric one, or one outside the int range is invalid. For example,
        // "0", "-3", "abc" and "3000000000" are invalid, and "12" is valid.
        Integer num;
        boolean invalid = true;
        try {
            num = Integer.valueOf(size);
        } catch (NumberFormatException ex) {
            return invalid; // not an integer number
        }
        invalid = num <= 0;
        return invalid;
    }

    public AnimationTypeEntry(String id) {
        super();
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    public final String getSize() {
        return size;
    }

    public final String getVersionCode() {
        return versionCode;
    }

    public final List getAttachments() {
        return attachments;
    }

    public final void addAttachment(AnimationListItem attachment) {
        // The list is created lazily, so getAttachments returns null until the first attachment is
        // added.
        if (attachments == null) {
            attachments = new ArrayList();
        }
        attachments.add(attachment);
    }

    public final void setSize(String newSize) {
        this.size = newSize;
    }

    public final void setVersionCode(String newVersionCode) {
        this.versionCode = newVersionCode;
    }

    public final int getLocation() {
        return location;
    }

    public final void setLocation(int newLocation) {
        this.location = newLocation;
    }
}
