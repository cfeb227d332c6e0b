package com.belvaren.massistant.animation.sound;

/**
 * Represents a sound item of the animation.
 */
final class SoundEntry
{
	/**
	 * The type of animation to which this entry refers.
	 */
	String animationType;

	/**
	 * The file name of the associated sound.
	 */
	String fileName;


	private SoundEntry()
	{
	}


	/**
	 * The byte argument is ignored; it only gives package classes access to the private
	 * constructor.
	 */
	SoundEntry(byte genReserved)
	{
		this();
	}
}
