/*
 * Skill backed by a ThemeConfig: the constructor copies the config values into fields once, and
 * the getters return them unchanged. Readiness is borrowed from the service module named in the
 * config, looked up through MAssistantService.findService, and is true whenever that link cannot
 * be followed.
 */
package com.belvaren.massistant.skills;

import android.graphics.drawable.Drawable;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.theme.ThemeConfig;

public class ThemeSkill extends SkillBase {
    private static final String TAG = ThemeSkill.class.getSimpleName();
    private String product;
    private Drawable icon;
    private String title;
    private String name;
    private String label;
    private float weight;
    private boolean informed;
    private String skillId;
    private MAssistantService service;

    public ThemeSkill(MAssistantService service, ThemeConfig config) {
        // A null config is rejected up front; a null service is allowed and only makes isReady
        // return true.
        if (config == null) {
            throw new IllegalArgumentException("theme null");
        }

        this.service = service;
        this.icon = config.getIcon();
        // Mapping: config title goes to package name, text to title, visible flag to informed, name to
        // label, service to skill id, root dialog to product.
        this.name = config.getTitle();
        this.title = config.getText();
        this.informed = config.isVisible();
        this.label = config.getName();
        this.weight = config.getWeight();
        this.skillId = config.getService();

        // Kept only for getProduct; it is not part of the SkillBase contract.
        this.product = config.getRootDialog();
    }

    @Override
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final String getPackageName() {
        return name;
    }

    @Override
    public final String getId() {
        return label;
    }

    @Override
    public final float getPriority() {
        return weight;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final boolean isInformed() {
        return informed;
    }

    @Override
    public final boolean isReady() {
        // Without a skill id or a service to look it up in, the theme counts as ready.
        if (skillId == null || service == null) {
            return true;
        }

        AbstractModule service = this.service.findService(skillId);
        if (service == null) {
            // the theme refers to a skill that does not exist
            return true;
        }

        // Otherwise the theme is ready exactly when the named module reports ready.
        return service.isReady();
    }

    public final String getProduct() {
        return product;
    }
}
