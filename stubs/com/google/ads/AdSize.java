package com.google.ads;

/**
 * Stand-in for the ad service's banner size; the real ad service is not part of this project.
 */
public final class AdSize
{
	/** The standard banner. */
	public static final AdSize BANNER = new AdSize();

	/**
	 * Holds no width or height, unlike the library's AdSize, whose BANNER is 320 by 50.
	 */
	private AdSize()
	{
	}
}
