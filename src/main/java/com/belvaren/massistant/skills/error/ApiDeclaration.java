package com.belvaren.massistant.skills.error;

/**
 * Used in API declaration. Holds name and supported API level
 *
 */
abstract class ApiDeclaration {
    /**
     * apiLevel is the lowest API level at which the name exists, and it is 0 until set.
     */
    private String name;
    private int apiLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }
}
