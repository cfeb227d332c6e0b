/*
 * Holds an assistant's preference id and a name that may be null; toString renders both, e.g.
 * "AssistantPrefs: id-7, name-null".
 */
package com.belvaren.massistant.service.assistant;

public final class AssistantPrefs 
{
	private long id;
	private String name;
	
	public AssistantPrefs(long id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getName() { return name; }
	
	public long getId() { return id; }
	
	@Override
	public String toString() {
		return String.format("AssistantPrefs: id-%d, name-%s", id, name);
	}

}
