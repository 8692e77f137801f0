/*
 * Mutable integer x, y pair that also keeps the wallpaper service it was made for.
 */
package com.lanvivex;

public final class Point 
{
	final LanviVex service;

	public Point(LanviVex service, int x, int y)
	{
		this.service = service;
		
		this.x = x;
		this.y = y;
	}

	public int x;
	public int y;
}
