package com.belvaren.massistant.animation.config;

/**
 * A part of a remote animation config - the animation list item. It holds a
 * name and a count.
 */
public final class AnimationListItem
{
	/**
	 * Both values come from one "lists" entry's "name" and "count" keys.
	 */
	private String name;
	private int count;


	public AnimationListItem(String name, int count)
	{
		this.name = name;
		this.count = count;
	}


	public final String getName()
	{
		return name;
	}


	public final int getCount()
	{
		return count;
	}
}
