package com.belvaren.massistant.animation.config;

import java.util.List;

/**
 * The server's spec of one animation type to download: its archive and its frame lists.
 */
public final class AnimationPackage
{
	private String name;
	private String versionCode;
	private int size;
	private String url;
	private List<AnimationListItem> items;


	public AnimationPackage(String name, String versionCode, int size, String url, List<AnimationListItem> items)
	{
		this.name = name;
		this.versionCode = versionCode;
		this.size = size;
		this.url = url;
		this.items = items;
	}


	/**
	 * The animation type.
	 */
	public final String getName()
	{
		return name;
	}


	public final String getVersionCode()
	{
		return versionCode;
	}


	/**
	 * The archive size in bytes.
	 */
	public final int getSize()
	{
		return size;
	}


	public final String getUrl()
	{
		return url;
	}


	public final List<AnimationListItem> getItems()
	{
		return items;
	}
}
