/*
 * Holds one theme's texts, icon, weight, visibility, service and dialog names in final fields that
 * the constructor sets once.
 */
package com.belvaren.massistant.theme;

import android.graphics.drawable.Drawable;

import java.util.Set;

public final class ThemeConfig {

	private final String title;
	private final String text;
	private final Set dialogs;
	private final Drawable icon;
	private final float weight;
	private final boolean visible;
	private final String rootDialog;
	private final String service;

	/**
	 * The dialogs set is stored as given, so the caller still shares it.
	 */
	public ThemeConfig(String title, String text, 
			String rootDialog,
			Set dialogs, 
			Drawable icon, float weight, boolean visible, String service) {
		this.title = title;
		this.text = text;
		this.dialogs = dialogs;
		this.icon = icon;
		this.rootDialog = rootDialog;
		this.weight = weight;
		this.visible = visible;
		this.service = service;
	}

	public final String getService() {
		return service;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final Set getDialogs() {
		return dialogs;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getRootDialog() {
		return rootDialog;
	}
	
	/**
	 * Returns the first non-null of service, rootDialog and title; for example, no service and
	 * rootDialog "main" gives "main".
	 */
	public final String getName() {
		return service != null ? service : rootDialog != null ? rootDialog : title;
	}

	public final String getText() {
		return text;
	}

	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Uses only the title, so a null title yields null.
	 */
	@Override
	public final String toString() {
		return title;
	}
	public final float getWeight() {
		return weight;
	}
}
