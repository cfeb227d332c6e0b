/*
 * Holds process-wide flags for the web app: entertainment mode, whether reaction dialogs are
 * enabled, and whether the dock is active. Every WebInteraction reads and writes the single
 * instance from getInstance, so the flags are shared rather than kept per object.
 */
package com.belvaren.massistant.web;

public final class WebAppState {

	private static WebAppState instance;

	private boolean entertainmentMode;
	private boolean dialogsEnabled;
	private boolean dockActive;

	/**
	 * The first call creates the instance with every flag false; later calls return that same
	 * object.
	 */
	public static WebAppState getInstance() {
		if (instance == null) {
			instance = new WebAppState();
		}
		return instance;
	}

	private WebAppState() { }

	public final void enableEntertainmentMode() {
		entertainmentMode = true;
	}

	public final void disableEntertainmentMode() {
		entertainmentMode = false;
	}

	public final boolean isEntertainmentMode() {
		return entertainmentMode;
	}

	public final void enableDialogs() {
		dialogsEnabled = true;
	}

	public final void disableDialogs() {
		dialogsEnabled = false;
	}

	public final boolean isDialogsEnabled() {
		return dialogsEnabled;
	}
	public final boolean isDockActive() {
		return dockActive;
	}

	public final void setDockActive(boolean dockActive) {
		this.dockActive = dockActive;
	}

}
