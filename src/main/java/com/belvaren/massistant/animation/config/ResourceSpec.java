package com.belvaren.massistant.animation.config;

/**
 * The server's spec of the resources archive (background, regions, sounds) of an animation set.
 */
public final class ResourceSpec
{
	private int size;
	private String url;
	private String versionCode;


	public ResourceSpec(int size, String url, String versionCode)
	{
		this.size = size;
		this.url = url;
		this.versionCode = versionCode;
	}


	public final int getSize()
	{
		return size;
	}


	public final String getUrl()
	{
		return url;
	}


	public final String getVersionCode()
	{
		return versionCode;
	}
}
