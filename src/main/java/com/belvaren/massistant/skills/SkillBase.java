/*
 * Common contract for directory and theme skills; getPriority fulfils ThreadStep, and
 * getQualifiedName returns null unless a subclass overrides it, as DirectorySkill does.
 */
package com.belvaren.massistant.skills;

import android.graphics.drawable.Drawable;

import com.belvaren.massistant.service.ThreadStep;

public abstract class SkillBase implements ThreadStep {
    public abstract Drawable getIcon();

    public abstract String getPackageName();

    public abstract String getId();

    @Override
    public abstract float getPriority();

    public abstract String getTitle();

    public abstract boolean isInformed();

    public abstract boolean isReady();

    public String getQualifiedName() {
        return null;
    }
}
