/*
 * Saves a picked foreground color into the cube2settings preferences under color as an opaque
 * #FFRRGGBB string.
 */
package com.lanvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

final class FrontColorPickedCallback implements ColorSelectedCallback 
{
	final FrontColorClickListener clickListener;
	
	FrontColorPickedCallback(FrontColorClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onColorSelected(int color) 
	{
		SharedPreferences prefs = clickListener.settings.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
		// For example red 10, green 200 and blue 5 give "#FF0AC805".
		prefs.edit().putString("color", "#FF" + LanviVexSettings.toHexByte(Color.red(color)) 
				+ LanviVexSettings.toHexByte(Color.green(color)) 
				+ LanviVexSettings.toHexByte(Color.blue(color))).commit();
	}
}
