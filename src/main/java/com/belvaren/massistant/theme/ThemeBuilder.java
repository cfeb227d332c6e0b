/*
 * A mutable, chainable builder that ThemeXmlHandler fills from one Theme element's attributes and
 * then turns into a ThemeConfig.
 */
package com.belvaren.massistant.theme;

import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

public final class ThemeBuilder {
	private String title;
	private String rootDialog;
	private Set dialogs;
	private Drawable icon;
	private ThemeType type;
	private String text;
	/**
	 * Defaults that apply when the XML has no weight or visible attribute: weight 1 and visible.
	 */
	private float weight = 1f;
	private boolean visible = true;
	private String service;

	/**
	 * The dialogs set is passed on without copying, so later addDialog calls also show up in
	 * configs already built; the set stays null if no dialog was added.
	 */
	public final ThemeConfig build() {
		return new ThemeConfig(title, text, rootDialog, dialogs, icon, weight, visible, service);
	}
	
	public final ThemeBuilder setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	public final ThemeBuilder addDialog(String dialog) {
		if(dialogs == null) {
			dialogs = new HashSet();
		}
		dialogs.add(dialog);
		return this;
	}
	public final ThemeBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public final ThemeBuilder setRootDialog(String rootDialog) {
		this.rootDialog = rootDialog;
		return this;
	}

	public final ThemeBuilder setType(ThemeType type) {
		this.type = type;
		return this;
	}

	public final ThemeBuilder setText(String text) {
		this.text = text;
		return this;
	}

	public final ThemeBuilder setWeight(float weight) {
		this.weight = weight;
		return this;
	}
	
	public final ThemeBuilder setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}
	
	/**
	 * Returns void, so this call ends a call chain.
	 */
	public final void setService(String service) {
		this.service = service;
	}
}
