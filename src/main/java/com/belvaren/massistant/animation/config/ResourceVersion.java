package com.belvaren.massistant.animation.config;

/**
 * Keeps a resource version and acts as a part of an animation request.
 */
public final class ResourceVersion
{
	/**
	 * Sent as the "versionCode" of the request's "resource" object.
	 */
	private String versionCode;


	public ResourceVersion(String versionCode)
	{
		this.versionCode = versionCode;
	}


	public final String getVersionCode()
	{
		return versionCode;
	}
}
