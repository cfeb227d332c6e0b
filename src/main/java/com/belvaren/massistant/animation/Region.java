package com.belvaren.massistant.animation;

/**
 * A named touch region of the character.
 */
public final class Region {
    private String name;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
