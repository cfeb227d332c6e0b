/*
 * Mutable bean for one script step: its StateType, name, label, target, parameter map, body,
 * event, success value, retry count and tag. It has no logic of its own; callers fill it through
 * setters. StateCallback.showState receives it, and ObserverCallback sets the target of the
 * machine's snapshot step.
 */
package com.belvaren.massistant.engine;

import java.util.Map;

public final class ScriptStep {
	private StateType type;
	private String name;
	private String label;
	private String target;
	/**
	 * The map is stored and returned by reference, with no copy.
	 */
	private Map params;

	private String body;
	private String event;
	
	private String success;
	
	/**
	 * Defaults to 0, and no method here checks its range.
	 */
	private int retries;
	
	private String tag;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getTarget() {
		return target;
	}

	public final void setTarget(String target) {
		this.target = target;
	}

	public final StateType getType() {
		return type;
	}

	public final void setType(StateType type) {
		this.type = type;
	}

	public final Map getParams() {
		return params;
	}

	public final void setParams(Map params) {
		this.params = params;
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final String getEvent() {
		return event;
	}

	public final void setEvent(String event) {
		this.event = event;
	}

	public final String getSuccess() {
		return success;
	}

	public final void setSuccess(String success) {
		this.success = success;
	}

	public final int getRetries() {
		return retries;
	}

	public final void setRetries(int retries) {
		this.retries = retries;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
}
