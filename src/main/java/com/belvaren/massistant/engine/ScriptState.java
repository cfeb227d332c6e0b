/*
 * Serializable holder for a script's name, title, description and enabled flag, plus its states
 * keyed by state name.
 */
package com.belvaren.massistant.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ScriptState implements Serializable {
	private String name;
	/**
	 * A new script starts enabled.
	 */
	private boolean enabled = true;
	private String description;
	private String title;
	
	private Map threads;
	
	public ScriptState() {
		threads = new HashMap();
	}
	
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final boolean isEnabled() {
		return enabled;
	}
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * States are keyed by getStateName, so a second state with the same name replaces the first.
	 * getThreads returns this same map, so changes made through it change this object.
	 */
	public final void addThread(State state) {
		threads.put(state.getStateName(), state);
	}

	public final Map getThreads() {
		return threads;
	}
	
	
	
}
