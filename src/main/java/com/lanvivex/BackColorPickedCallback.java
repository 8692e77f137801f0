/*
 * Saves a picked background color into the cube2settings preferences under bgcolor as an opaque
 * #FFRRGGBB string, dropping the picked color's own alpha.
 */
package com.lanvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

final class BackColorPickedCallback implements ColorSelectedCallback 
{
	final BackColorClickListener clickListener;
	
	BackColorPickedCallback(BackColorClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onColorSelected(int color) 
	{
		SharedPreferences prefs = clickListener.settings.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
		// Each channel becomes two hex digits; for example red 255, green 0 and blue 128 give
		// "#FFFF0080".
		prefs.edit().putString("bgcolor", "#FF" + LanviVexSettings.toHexByte(Color.red(color)) 
				+ LanviVexSettings.toHexByte(Color.green(color)) 
				+ LanviVexSettings.toHexByte(Color.blue(color))).commit();
	}
}
