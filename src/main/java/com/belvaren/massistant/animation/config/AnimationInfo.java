package com.belvaren.massistant.animation.config;

/**
 * Holds an animation info. Particularly, the type and version code.
 */
public final class AnimationInfo
{
	/**
	 * Sent as "type" and "versionCode" of one element of the request's "animations" array.
	 */
	private String type;
	private String versionCode;


	public AnimationInfo(String type, String versionCode)
	{
		this.type = type;
		this.versionCode = versionCode;
	}


	public final String getType()
	{
		return type;
	}


	public final String getVersionCode()
	{
		return versionCode;
	}
}
