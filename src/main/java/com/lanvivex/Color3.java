/*
 * Holds one color both as separate red, green and blue values and as a packed int, filling
 * whichever form the constructor was not given through LanviVex.packColor or unpackColor.
 */
package com.lanvivex;

/**
 * Color3
 */
public final class Color3 
{
	final LanviVex service;
	
	public Color3(LanviVex service, int packedColor) 
	{
		this.service = service;
		
        this.packedColor = packedColor;

        Rgb rgb = new Rgb();
        
        LanviVex.unpackColor(this.packedColor, rgb);
        
        this.red = rgb.red;
        this.green = rgb.green;
        this.blue = rgb.blue;
    }

    public Color3(LanviVex service, int red, int green, int blue) 
    {
    	this.service = service;
    	
        this.red = red;
        this.green = green;
        this.blue = blue;

        // The packed form has no alpha bits; for example 255, 128, 0 packs to 0xFF8000.
        this.packedColor = LanviVex.packColor(this.red, this.green, this.blue);
    }

    int packedColor = 0;
    int red = 0;
    int green = 0;
    int blue = 0;
}
