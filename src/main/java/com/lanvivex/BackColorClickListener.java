/*
 * Opens the color picker when the background color preference is clicked, starting at the settings
 * activity's current background color string, and sends the pick to BackColorPickedCallback.
 */
package com.lanvivex;

import android.graphics.Color;
import android.preference.Preference;

final class BackColorClickListener implements Preference.OnPreferenceClickListener
{
	final LanviVexSettings settings;
	
	BackColorClickListener(LanviVexSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) 
	{
		int color = Color.parseColor(settings.backColorValue);
		
		ColorPickerDialog dialog = new ColorPickerDialog(settings, color, new BackColorPickedCallback(this));
		
		dialog.dialog.show();
		
        // Returning false reports the click as not handled by this listener.
        return false;
	}
}
