package com.belvaren.massistant.animation.config;

import java.util.List;

/**
 * A request for an animation config from the server. Holds animation infos and
 * an optional resource version.
 */
public final class AnimationRequest
{
	/**
	 * Raw list; fetchAnimations iterates it as AnimationInfo, so any other element type fails
	 * there with ClassCastException.
	 */
	private List animations;
	/**
	 * May be null; then no "resource" object is sent.
	 */
	private ResourceVersion resource;
	private long configId;


	public AnimationRequest(long configId, List animations, ResourceVersion resource)
	{
		this.configId = configId;
		this.animations = animations;
		this.resource = resource;
	}


	public final List getAnimations()
	{
		return animations;
	}


	public final ResourceVersion getResource()
	{
		return resource;
	}


	public final long getConfigId()
	{
		return configId;
	}
}
