package com.lanvivex;

import android.graphics.Color;
import android.preference.Preference;

final class FrontColorClickListener implements Preference.OnPreferenceClickListener
{
	final LanviVexSettings settings;
	
	FrontColorClickListener(LanviVexSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) 
	{
		// The value comes from onCreate or the last change. An invalid color string makes parseColor throw.
		int color = Color.parseColor(settings.frontColorValue);
		
		ColorPickerDialog dialog = new ColorPickerDialog(settings, color, new FrontColorPickedCallback(this));

		dialog.dialog.show();
		
        // Returning false keeps the preference's normal click handling.
        return false;
	}
}
