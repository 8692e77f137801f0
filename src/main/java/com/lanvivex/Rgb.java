package com.lanvivex;

/**
 * RGB struct.
 */
final class Rgb
{
	/**
	 * Each channel is 0..255, filled by LanviVex.unpackColor.
	 */
	public int red;
	public int green;
	public int blue;
}
