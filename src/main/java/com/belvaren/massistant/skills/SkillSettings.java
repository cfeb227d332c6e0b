/*
 * Mutable holder for a skill's title, dialog name, package name and informed flag; DirectorySkill
 * reads them after setMetadata, and a fresh instance returns null strings and false until the
 * setters run.
 */
package com.belvaren.massistant.skills;

public final class SkillSettings {
    private String title;
    private String dialogName;
    private String packageName;
    private boolean informed;

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String serviceTitle) {
        this.title = serviceTitle;
    }

    public final boolean isInformed() {
        return informed;
    }

    public final void setInformed(boolean informed) {
        this.informed = informed;
    }

    public final String getDialogName() {
        return dialogName;
    }

    public final void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }
}
