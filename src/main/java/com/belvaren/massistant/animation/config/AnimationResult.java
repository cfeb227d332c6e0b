package com.belvaren.massistant.animation.config;

import java.util.List;

/**
 * A description of a result received from the server after animation config
 * request has come.
 */
public final class AnimationResult
{
	/**
	 * AnimationPackage elements, in the order the server listed them.
	 */
	private List animations;
	/**
	 * Null when the response had no "resource" key or it was JSON null.
	 */
	private ResourceSpec resource;


	public AnimationResult(List animations, ResourceSpec resource)
	{
		this.animations = animations;
		this.resource = resource;
	}


	public final List getAnimations()
	{
		return animations;
	}


	public final ResourceSpec getResource()
	{
		return resource;
	}
}
