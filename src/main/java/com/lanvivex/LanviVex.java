/*
 * Live wallpaper service that reads its settings from the cube2settings preferences into fields
 * each time an engine is requested, then returns a ClockEngine built on itself. Colors, zoom,
 * speed and hour format are static strings shared by every instance, while flags and offsets are
 * per instance. It also holds helpers that pack and unpack 24-bit RGB colors and scale a size by
 * display density.
 */
package com.lanvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Debug;
import android.service.wallpaper.WallpaperService;

/**
 * The 3D Clock live wallpaper service.
 */
public class LanviVex extends WallpaperService 
{
	/**
	 * These start at the Defaults values and are overwritten by onCreateEngine; as statics they
	 * are shared by all instances in the process.
	 */
	public static String speedText = Defaults.speed;
	public static String zoomText = Defaults.zoom;
	public static String scaleText = Defaults.scale;
	public static String stepSizeText = Defaults.stepSize;
	public static String radiusText = Defaults.radius;
	public static String speedXText = Defaults.speedX;
	public static String speedYText = Defaults.speedY;
	public static String speedZText = Defaults.speedZ;
	public static String angleYText = Defaults.angleY;
	public static String angleXText = Defaults.angleX;
	public static String angleZText = Defaults.angleZ;
	public static String styleText = Defaults.style;
	public static String backColor = Defaults.bgcolor;
	public static String frontColor = Defaults.color;
	public static String hourFormatText = Defaults.hour1224;
	public static float dotRadius = 4.0f;

	public boolean orbit;
	public boolean showTapTap;
	public boolean lockPosition;
	double topMargin;
	int offsetX = 0;
	int offsetY = 0;
	int offsetZ = 0;

	
	/**
	 * The values retrieved from or saved into the preferences.
	 */
	SharedPreferences prefs;
	
	public static int packColor(int r, int g, int b) {
		// Packs 8-bit channels into 0xRRGGBB with no alpha; for example 18, 52, 86 give 0x123456.
		// Because the shifts are added, a channel above 255 spills into the next one.
		return (r << 16) + (g << 8) + b;
	}

	public static void unpackColor(int color, Rgb rgb) {
		rgb.red = Color.red(color);
		rgb.green = Color.green(color);
		rgb.blue = Color.blue(color);
	}

	final double getScaledSize() {
		// 25 units scaled by density and rounded up; for example density 1.5 gives 37.5, returned
		// as 38.
		return Math.ceil(25 * getResources().getDisplayMetrics().density);
	}

	public boolean offScreen = false;
	
	@Override
	public void onCreate() 
	{
		if (Defaults.debug)
			Debug.waitForDebugger();
		
		super.onCreate();
	}
	
	@Override
	public Engine onCreateEngine() 
	{
		prefs = this.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
		
		showTapTap = prefs.getBoolean("idShowTAPTAP", true);
		lockPosition = prefs.getBoolean("idLockPosition", false);

		frontColor = prefs.getString("color", Defaults.color);
		backColor = prefs.getString("bgcolor", Defaults.bgcolor);
		
		// Zoom and speed are stored as ints but kept as strings here; the default strings must
		// parse as integers or parseInt throws.
		zoomText = "" + prefs.getInt("idZoom", Integer.parseInt(Defaults.zoom));
		speedText = "" + prefs.getInt("idSpeed", Integer.parseInt(Defaults.speed));		

		orbit = prefs.getBoolean("idOrbit", false);

        // The stored value is a boolean. Its default is true only when Defaults.hour1224 is "1".
        // Checked is the mode without the 12-hour glyph, as in ClockEngine.onSharedPreferenceChanged.
        if (prefs.getBoolean("id1224", Defaults.hour1224.compareTo("1") == 0))
        	hourFormatText = "0";
        else
        	hourFormatText = "1";

    	// Offsets are restored only when the position is locked; otherwise they keep their current
    	// values, which start at 0.
    	if (lockPosition)
    	{
    		offsetX = prefs.getInt("idINCX", 0);
    		offsetY = prefs.getInt("idINCY", 0);
    	}
    	
		// Preferences are read once per engine; the engine's listener applies later changes.
		return new ClockEngine(this);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
