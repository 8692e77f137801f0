package com.lanvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The live wallpaper settings activity.
 */
public class LanviVexSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String backColorValue;
	String frontColorValue;

	/**
	 * Formats a 0..255 channel as uppercase hex, padded to two digits. For example, 10 gives "0A",
	 * 255 gives "FF" and 128 gives "80".
	 */
	public static String toHexByte(int value)
	{
		String buffer = "";
		int last = 0;

		if (value >= 16) 
		{
			for(;;) 
			{
				last = value / 16;

				buffer = toHexDigit(value % 16) + buffer;

				if (last < 16) 
				{
					buffer = toHexDigit(last) + buffer;
					break;
				}

				value = last;
			}
		}
		else
			buffer = toHexDigit(value);

		// If the output is only one digit then make it two by adding a zero.
		return (buffer.length() == 1 ? "0" + buffer : buffer);
	}

	/**
	 * Maps 0..15 to one uppercase hex digit. toHexByte only ever passes values in that range.
	 */
	private static String toHexDigit(int value) 
	{
		String buffer = null;

		if (value < 16) 
		{
			switch(value) 
			{
			case 10:
				buffer = "A";
				break;

			case 11:
				buffer = "B";
				break;

			case 12:
				buffer = "C";
				break;

			case 13:
				buffer = "D";
				break;

			case 14:
				buffer = "E";
				break;

			case 15:
				buffer = "F";
				break;

			default:
				buffer = Integer.toString(value);
			}            
		}
		else
			buffer = "false";

		return buffer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle); 
		
		// This must precede addPreferencesFromResource so the preferences load from and persist
		// into "cube2settings".
		getPreferenceManager().setSharedPreferencesName("cube2settings");
		  
		addPreferencesFromResource(R.xml.clock3d_settings);
		
        // The same shared preferences object is unregistered in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        SharedPreferences prefs = this.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);

        // These are read here and on every change, and later passed to Color.parseColor, so they
        // must be valid color strings.
        backColorValue = prefs.getString("bgcolor", Defaults.bgcolor);
		frontColorValue = prefs.getString("color", Defaults.color);
		
		// Both keys must exist in clock3d_settings, or findPreference gives null and this line
		// fails.
		findPreference("idSelectBackColor").setOnPreferenceClickListener(new BackColorClickListener(this));
		findPreference("idSelectFrontColor").setOnPreferenceClickListener(new FrontColorClickListener(this));
	}

	@Override
	protected void onDestroy ()
	{
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A picked colour is stored here, so the next pick opens at it.
		backColorValue = sharedPreferences.getString("bgcolor", Defaults.bgcolor);
		frontColorValue = sharedPreferences.getString("color", Defaults.color);
	}
}
