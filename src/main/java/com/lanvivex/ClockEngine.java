/*
 * Draws the current time as a cloud of dots on a live wallpaper, spun in 3D and shaded by depth.
 * loadSettings parses the static text fields of LanviVex into integers. applySettings turns them
 * into fixed-point angles (256 units per degree), a 256-scaled sine table and a 65-step color
 * gradient, and adjustSegments centers the copied digit table. Each draw runs computePoints, which
 * rebuilds the digit dots when the second changes and rotates and depth-sorts them every frame,
 * then drawDots projects and paints them. While visible, draw schedules drawTask again after
 * frameDelay ms, and preference changes rewrite the shared text and reload.
 */
package com.lanvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Date;
import java.util.Random;

/**
 * Acts both as the wallpaper's render engine and as the listener for the "cube2settings"
 * preferences, which the constructor registers and onDestroy unregisters.
 */
final class ClockEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	final LanviVex wallpaper;
	
	private SharedPreferences prefs;
	/**
	 * draw uses this handler to keep at most one drawTask pending.
	 */
	private final Handler handler = new Handler();

	private Date time;
	private boolean visible, started;
	/**
	 * Angles and speeds are fixed point, 256 units per degree, so one turn is 92160. frameDelay
	 * holds frames per second until applySettings turns it into milliseconds.
	 */
	private int hours, minutes, seconds, frameDelay, angleX, angleY, angleZ, speedX, speedY, speedZ, radius, cameraDistance, style,
	baseSize, centerX, centerY, colorBase, colorStep, stepSize, pointCount, dotSpacing, hourFormat,
	scale;
	/**
	 * Parallel per-dot arrays with room for 150 dots. The base arrays hold unrotated coordinates,
	 * the rotated arrays and depths hold the current frame's result, and drawOrder holds indices
	 * sorted far to near.
	 */
	private int[] baseX, baseY, baseZ, sinTable, rotatedX, rotatedY, depths, drawOrder;
	private float pageOffset, surfaceCenterY, surfaceCenterX, touchX = -1.0f, touchY = -1.0f;
	/**
	 * gradient[0] is the front color and later entries fade toward endColor; drawDots picks an
	 * entry by depth.
	 */
	private Color3[] gradient;
	private Color3 endColor;
	private Random random;
	private int[][] segments;
	private final Paint paint = new Paint();
	private Point screen;
	
	/**
	 * Previous drag position; -1 means no drag is in progress, so the first move only records a
	 * position.
	 */
	float lastX = -1.0f, lastY = -1.0f;
	/**
	 * lastTapTime is -1 when no tap is waiting to become a double tap.
	 */
	long lastTapTime = -1, touchTime;
	int doubleTapWindow = 300;
	
	/**
	 * The listener is registered before loadSettings runs, and loadSettings comes last because it
	 * reads wallpaper.orbit and the shared setting texts.
	 */
	ClockEngine(LanviVex wallpaper) {
		wallpaper.super();
		this.wallpaper = wallpaper;
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		
		prefs  = wallpaper.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		this.time = new Date();
		started = false;
		// screen is fixed here from the display metrics; draw centers on it, not on the surface
		// size passed to onSurfaceChanged.
		screen = new Point(wallpaper, wallpaper.getResources().getDisplayMetrics().widthPixels, wallpaper.getResources().getDisplayMetrics().heightPixels);
		wallpaper.topMargin = wallpaper.getScaledSize();
		
		loadSettings();
	}
	
	/**
	 * Returns 256 times the cosine of angle for 0 to 360: the index is shifted by 90 and the sign
	 * flips between 90 and 270. For 180 the index is 270 % 180 = 90, sinTable[90] is 256, and the
	 * result is -256. computePoints and the matrix use this pairing throughout.
	 */
	private int sin(int angle) {
		return angle > 90 && angle < 270 ? (-1 * sinTable[(angle + 90) % 180]) : sinTable[(angle + 90) % 180];
	}
	
	/**
	 * handles decimal, hexadecimal, octal values
	 */
	private Color3 parseColor(String color) {
		int value = 0;
		Color3 toReturn = null;
		
		try {
			if (color.startsWith("0x")) {
				value = Integer.parseInt(color.substring(2), 16);
			}
			else if (color.startsWith("#")) {
				// With '#' the first two characters after it are skipped, so "#80FF0000" parses as
				// FF0000.
				value = Integer.parseInt(color.substring(3), 16);
			}
			else if (color.startsWith("0") && color.length() > 1) {
				// A leading zero means octal, but "0" alone falls through to decimal.
				value = Integer.parseInt(color.substring(1), 8);
			}
			else {
				value = Integer.parseInt(color, 10);
			}
		
			toReturn = new Color3(wallpaper, value);
		}
		catch (NumberFormatException e) {
			//User has supplied invalid color
		}
		// Null when the text doesn't parse, including hex above 7FFFFFFF such as "0xFFFFFFFF".
		// applySettings and reloadColors then fall back to black or red.
		return toReturn;
	}
	
	/**
	 * Paints the dots in drawOrder, so farther ones come first and nearer ones cover them. Like
	 * computePoints, which fills the arrays read here, it is synchronized on the engine.
	 */
	private synchronized void drawDots(Canvas cvs) {
		int x, y, size;
		boolean offsetOutOfRange = false;
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		for (int i = 0; i < pointCount; i++) {
			// size only shifts the position by half of itself, with a minimum of 3; the circle
			// radius comes from the gradient index below.
			size = baseSize / (depths[drawOrder[i]]);
			if (size < 3) size = 3;
			
			// Perspective projection: the rotated coordinate times 128, divided by depth, so a dot
			// twice as far lands half as far from the center.
			x = centerX + ((rotatedX[drawOrder[i]] << 7) / (depths[drawOrder[i]]))  - (size >> 1);
			y = centerY + ((rotatedY[drawOrder[i]] << 7) / (depths[drawOrder[i]])) - (size >> 1);
			// Maps depth to a gradient index: colorBase maps to 0 and each colorStep adds one.
			// With style 1, radius 15 and camera 5000, colorStep is 120 and colorBase 1160, so a
			// dot at depth 5000 gets (5000 - 1160) / 120 = 32.
			int colorIndex = (depths[drawOrder[i]] - colorBase) / colorStep;
			
			
			paint.setColor(Color.rgb(gradient[colorIndex].red, gradient[colorIndex].green, gradient[colorIndex].blue));
			
			// Nearer dots (lower gradient index) are drawn larger. Index 0 gets dotRadius and
			// index 64 gets about dotRadius - 3.05.
			cvs.drawCircle(x + wallpaper.offsetX, y + wallpaper.offsetY, LanviVex.dotRadius - (colorIndex * 3.1f / 65f), paint);
			
			// offScreen ends up true if any dot this frame lies above topMargin or below the
			// screen bottom. draw uses it to show the tap message, and a double tap clears it.
			if (y + wallpaper.offsetY < wallpaper.topMargin || y + wallpaper.offsetY > screen.y) {
				offsetOutOfRange = true;
			}
		}
		
		// Written once after the loop, so the flag reflects this frame only.
		wallpaper.offScreen = offsetOutOfRange;
	}
	
	/**
	 * Returns 256 times the sine of angle for 0 to 360, negated above 180. For 270 the index is 90
	 * and the result is -256; for 180 the index is 0 and the result is 0.
	 */
	private int cos(int angle) {
		return angle > 180 ? (-1 * sinTable[angle % 180]) : sinTable[angle % 180];
	}
	
	/**
	 * Copies the digit table into segments; each row starts with its value count. Rows 0 to 9 are
	 * indexed by digit value, and rows 10 and 11 are drawn after the seconds in 12-hour mode. The
	 * fresh copy lets adjustSegments shift values on every loadSettings without touching Defaults
	 * or compounding the shift.
	 */
	private void copySegments(){
		segments = new int[12][];
		
		for (int i = 0; i < 12; i++) {
			int len = Defaults.segmentTable[i][0];
			segments[i] = new int[len + 1];
			segments[i][0] = len;
			
			for (int j = 1; j < len + 1; j++) {
				segments[i][j] = Defaults.segmentTable[i][j];
			}
		}
	}
	
	private void applySettings() {
		// A setting of N frames per second becomes 1000 / N ms, so 20 gives 50. A value of 0 or an
		// unparsed value gives 75 ms.
		frameDelay = (frameDelay <= 0) ? (75) : (1000 / frameDelay);
		style = (style <= 0) ? (1) : (style);
		hourFormat = (hourFormat == 1) ? (hourFormat) : (0);
		// Scale is stored times 16, so 16 becomes 256; 0 gives 256.
		scale = (scale <= 0) ? (256) : (scale * 16);
		stepSize = (stepSize <= 0) ? (8) : (stepSize);
		radius = (radius <= 0) ? (15) : (radius);
		cameraDistance = (cameraDistance <= 0) ? (5000) : (cameraDistance);
		// Negative speeds and angles get one turn (360 * 256 = 92160) added, so computePoints
		// starts from non-negative values.
		speedY = (speedY < 0) ? (speedY + 92160) : (speedY);
		speedX = (speedX < 0) ? (speedX + 92160) : (speedX);
		speedZ = (speedZ < 0) ? (speedZ + 92160) : (speedZ);
		angleY = (angleY < 0) ? (angleY + 92160) : (angleY);
		angleX = (angleX < 0) ? (angleX + 92160) : (angleX);
		angleZ = (angleZ < 0) ? (angleZ + 92160) : (angleZ);
		
		// Holds the sine of 0 to 179 degrees times 256; the helpers fold every angle up to 360
		// onto this range.
		sinTable = new int[181];
		for (int angle = 0; angle < 180; angle++) {
			sinTable[angle] = (int)(Math.sin((angle / 180.0) * Math.PI) * 256.0);
		}
		
		// Fallbacks when a color was absent or failed to parse: black for the end color, red for
		// the front.
		if (endColor == null) {
			endColor = new Color3(wallpaper, 0);
		}
		if (gradient[0] == null) {
			gradient[0] = new Color3(wallpaper, 255, 0, 0);
		}
		
		double[] current = new double[3];
		double[] step = new double[3];
		
		current[0] = gradient[0].red;
		current[1] = gradient[0].green;
		current[2] = gradient[0].blue;
		
		// Each step is 1/110 of the gap, so index 64 reaches only 64/110 of the way to endColor.
		// From red (255,0,0) to black the red step is about -2.32, and index 64 ends near 106.
		step[0] = (endColor.red - current[0]) / 110.0;
		step[1] = (endColor.green - current[1]) / 110.0;
		step[2] = (endColor.blue - current[2]) / 110.0;
		
		for (int i = 1; i < 65; i++) {
			gradient[i] = new Color3(wallpaper, (int)(current[0] += step[0]), (int)(current[1] += step[1]), (int)(current[2] += step[2]));
		}
		
		// Room for every dot of one frame; the pointCount that computePoints produces has to stay
		// within 150.
		int rsize = 150;
		rotatedX = new int[rsize];
		rotatedY = new int[rsize];
		depths = new int[rsize];
		
		drawOrder = new int[rsize];
		
		baseX = new int[rsize];
		baseY = new int[rsize];
		baseZ = new int[rsize];
		// The fresh arrays hold no digits yet, so the next computePoints rebuilds them.
		seconds = -1;
		
		// baseSize = scale * 120, the numerator that drawDots divides by depth.
		baseSize = scale * 30 * 4;
		
		// dotSpacing is 51 in 12-hour mode and 40 otherwise; style 2 uses it for its starting
		// column and its color range.
		switch (hourFormat) {
			case 1:
				dotSpacing = 30 + 18 + 3;
				break;
			case 0:
			default:
				hourFormat = 0;
				dotSpacing = 30 + 7 + 3;
				break;
		}
		
		// colorStep first holds the depth range the gradient covers. Style 2 derives it from scale
		// and dotSpacing; style 1 uses radius times 256, the largest offset style 1 gives a dot.
		switch (style) {
			case 2:
				colorStep = scale * dotSpacing;
				break;
			case 1:
			default:
				style = 1;
				colorStep = radius << 8;
				break;
		}
		
		// colorBase sits one range in front of cameraDistance, and colorStep becomes the range
		// divided by 32, so cameraDistance maps to index 32 and colorBase to 0.
		colorBase = cameraDistance - colorStep;
		colorStep /= gradient.length / 2; // 65 / 2 == 32
	}
	
	/**
	 * Resets every setting to 0 and reparses the shared text fields of LanviVex. A missing or
	 * unparsable value stays 0 (speedX stays 1024), and applySettings swaps in its default.
	 * copySegments must come before adjustSegments, and gradient is recreated before applySettings
	 * fills it.
	 */
	private void loadSettings() {
		random = new Random();
		copySegments();
		
		frameDelay = 0;
		style = 0;
		hourFormat = 0;
		scale = 0;
		stepSize = 0;
		radius = 0;
		cameraDistance = 0;
		
		if (LanviVex.speedText != null) {
			try {
				frameDelay = Integer.parseInt(LanviVex.speedText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.styleText != null) {
			try {
				style = Integer.parseInt(LanviVex.styleText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.hourFormatText != null) {
			try {
				hourFormat = Integer.parseInt(LanviVex.hourFormatText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.scaleText != null) {
			try {
				scale = Integer.parseInt(LanviVex.scaleText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.stepSizeText != null) {
			try {
				stepSize = Integer.parseInt(LanviVex.stepSizeText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.radiusText != null) {
			try {
				radius = Integer.parseInt(LanviVex.radiusText);
			}
			catch (Exception e) { }
		}
		
		if (LanviVex.zoomText != null) {
			try {
				cameraDistance = Integer.parseInt(LanviVex.zoomText);
			}
			catch (Exception e) { }
		}
		
		speedY = 0;
		if (LanviVex.speedYText != null) {
			try {
				// Angle texts are degrees and are stored times 256, so "4" becomes 1024.
				speedY = (int)(Double.parseDouble(LanviVex.speedYText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		// The default of 1024 is four degrees per frame; it is kept when the text is missing or
		// unparsable.
		speedX = 1024;
		if (LanviVex.speedXText != null) {
			try {
				speedX = (int)(Double.parseDouble(LanviVex.speedXText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		// This overwrites the shared Z speed before it is parsed, so orbit always
		// forces speedZ to -0.399 degrees per frame.
		if (wallpaper.orbit) {
			LanviVex.speedZText = "-0.399";
		}
		else {
			LanviVex.speedZText = Defaults.speedZ;
		}
		
		speedZ = 0;
		if (LanviVex.speedZText != null) {
			try {
				speedZ = (int)(Double.parseDouble(LanviVex.speedZText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		angleY = 0;
		if (LanviVex.angleYText != null) {
			try {
				angleY = (int)(Double.parseDouble(LanviVex.angleYText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		angleX = 0;
		if (LanviVex.angleXText != null) {
			try {
				angleX = (int)(Double.parseDouble(LanviVex.angleXText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		angleZ = 0;
		if (LanviVex.angleZText != null) {
			try {
				angleZ = (int)(Double.parseDouble(LanviVex.angleZText) * 256.0);
			}
			catch (Exception e) { }
		}
		
		// endColor changes only when backColor is set; otherwise the previous end color stays, or
		// black on the first load.
		String colorString = null;
		if (LanviVex.backColor != null) {
			colorString = LanviVex.backColor;
			endColor = parseColor(colorString);
			colorString = null;
		}
		if (LanviVex.frontColor != null) {
			colorString = LanviVex.frontColor;
		}
		// A fresh array, so gradient[0] is null unless the front color parsed, and applySettings
		// then uses red.
		gradient = new Color3[65];
		if (colorString != null) {
			gradient[0] = parseColor(colorString);
		}
		
		applySettings();
		adjustSegments();
	}
	
	/**
	 * Rebuilds only the gradient, with the same rules as loadSettings and applySettings, so a
	 * color change leaves rotation angles, speeds and digit geometry as they are.
	 */
	private void reloadColors() {
		String colorString = null;
		if (LanviVex.backColor != null) {
			colorString = LanviVex.backColor;
			endColor = parseColor(colorString);
			colorString = null;
		}
		if (LanviVex.frontColor != null) {
			colorString = LanviVex.frontColor;
		}
		gradient = new Color3[65];
		if (colorString != null) {
			gradient[0] = parseColor(colorString);
		}
		
		if (endColor == null) {
			endColor = new Color3(wallpaper, 0);
		}
		if (gradient[0] == null) {
			gradient[0] = new Color3(wallpaper, 255, 0, 0);
		}
		
		double[] current = new double[3];
		double[] step = new double[3];
		
		current[0] = gradient[0].red;
		current[1] = gradient[0].green;
		current[2] = gradient[0].blue;
		
		step[0] = (endColor.red - current[0]) / 110.0;
		step[1] = (endColor.green - current[1]) / 110.0;
		step[2] = (endColor.blue - current[2]) / 110.0;
		
		for (int i = 1; i < 65; i++) {
			gradient[i] = new Color3(wallpaper, (int)(current[0] += step[0]), (int)(current[1] += step[1]), (int)(current[2] += step[2]));
		}
		
	}
	
	/**
	 * Subtracts 3 from the second value of each pair, the one computePoints scales into height or
	 * distance from the axis, so a stored 3 becomes 0. Must run exactly once after each
	 * copySegments.
	 */
	private void adjustSegments() {
		for (int i = 0; i < 12; i++) {
			for (int j = 2; j <= segments[i][0]; j += 2) {
				segments[i][j] -= 3;
			}
		}
	}
	
	/**
	 * Fills the dot arrays for the current time and rotates them for this frame; draw calls it
	 * while it holds the canvas.
	 */
	private synchronized void computePoints() {
		int tmpIndex = 0, tmpIndex2 = 1, angle = 0, adjust = 0;
		time.setTime(System.currentTimeMillis());
		
		// The digit geometry is rebuilt only when the wall-clock second changes or the settings
		// were reloaded. The rotation below runs every frame. drawOrder is reset to identity only
		// on a rebuild, so otherwise the sort starts from the previous frame's order.
		if (time.getSeconds() != seconds) {
			seconds = time.getSeconds();
			minutes = time.getMinutes();
			hours = time.getHours();
			
			// In 12-hour mode, hour 0 becomes 12 and hours above 12 drop by 12. adjust picks row
			// 10 for hours 0 to 11 and row 11 from 12 onward, so 15 gives 3 and row 11.
			if (hourFormat == 1) {
				adjust = hours == 12 ? 1 : 0;
				if (hours == 0) {
					hours = 12;
					adjust = 0;
				}
				if (hours > 12) {
					hours -= 12;
					adjust = 1;
				}
			}
			
			// Style 2 lays the columns along the y axis and twists each one around it by (column +
			// angle) * stepSize degrees, with the row value as the distance from the axis. Adding
			// 3600 keeps the argument positive because angle starts negative: with dotSpacing 40,
			// angle starts at -19, and column 0 at stepSize 8 gives (-152 + 3600) % 360 = 208.
			switch(style) {
				case 2:
					angle = -(dotSpacing / 2) + 1;
					for (int i = 1; i <= segments[hours / 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[hours / 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[hours / 10][i + 1] * cos(((segments[hours / 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[hours / 10][i + 1] * sin(((segments[hours / 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					// Digits sit 6 columns apart, and a colon takes 8.
					angle += 6;
					for (int i = 1; i <= segments[hours % 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[hours % 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[hours % 10][i + 1] * cos(((segments[hours % 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[hours % 10][i + 1] * sin(((segments[hours % 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					// colon dots between hours and minutes
					this.baseY[tmpIndex] = (angle + 6) * scale;
					this.baseZ[tmpIndex] = (-(scale * cos(((angle + 6) * stepSize + 3600) % 360))) >> 8;
					this.baseX[tmpIndex++] = (scale * sin(((angle + 6) * stepSize + 3600) % 360)) >> 8;
					this.baseY[tmpIndex] = (angle + 6) * scale;
					this.baseZ[tmpIndex] = (scale * cos(((angle + 6) * stepSize + 3600) % 360)) >> 8;
					this.baseX[tmpIndex++] = (-(scale * sin(((angle + 6) * stepSize + 3600) % 360))) >> 8;
					
					angle += 8;
					for (int i = 1; i <= segments[minutes / 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[minutes / 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[minutes / 10][i + 1] * cos(((segments[minutes / 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[minutes / 10][i + 1] * sin(((segments[minutes / 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					angle += 6;
					for (int i = 1; i <= segments[minutes % 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[minutes % 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[minutes % 10][i + 1] * cos(((segments[minutes % 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[minutes % 10][i + 1] * sin(((segments[minutes % 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					// colon dots between minutes and seconds
					this.baseY[tmpIndex] = (angle + 6) * scale;
					this.baseZ[tmpIndex] = (-(scale * cos(((angle + 6) * stepSize + 3600) % 360))) >> 8;
					this.baseX[tmpIndex++] = (scale * sin(((angle + 6) * stepSize + 3600) % 360)) >> 8;
					this.baseY[tmpIndex] = (angle + 6) * scale;
					this.baseZ[tmpIndex] = (scale * cos(((angle + 6) * stepSize + 3600) % 360)) >> 8;
					this.baseX[tmpIndex++] = (-(scale * sin(((angle + 6) * stepSize + 3600) % 360))) >> 8;
					
					angle += 8;
					for (int i = 1; i <= segments[seconds / 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[seconds / 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[seconds / 10][i + 1] * cos(((segments[seconds / 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[seconds / 10][i + 1] * sin(((segments[seconds / 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					angle += 6;
					for (int i = 1; i <= segments[seconds % 10][0]; i += 2) {
						this.baseY[tmpIndex] = (angle + segments[seconds % 10][i]) * scale;
						this.baseZ[tmpIndex] = (scale * segments[seconds % 10][i + 1] * cos(((segments[seconds % 10][i] + angle) * stepSize + 3600) % 360)) >> 8;
						this.baseX[tmpIndex++] = (-(scale * segments[seconds % 10][i + 1] * sin(((segments[seconds % 10][i] + angle) * stepSize + 3600) % 360))) >> 8;
					}
					angle += 6;
					
					if (hourFormat == 1) {
						for (int i = 1; i <= segments[10 + adjust][0]; i += 2) {
							this.baseY[tmpIndex] = (angle + segments[10 + adjust][i]) * scale;
							this.baseZ[tmpIndex] = (scale * segments[10 + adjust][i + 1] * cos(((segments[10 + adjust][i] + angle) * stepSize + 3600) % 360)) >> 8;
							this.baseX[tmpIndex++] = (-(scale * segments[10 + adjust][i + 1] * sin(((segments[10 + adjust][i] + angle) * stepSize + 3600) % 360))) >> 8;
						}
					}
					break;
				// Style 1 wraps the columns around a cylinder: each column is stepSize degrees
				// further round, and each row value times scale is the height. baseX and baseZ
				// reach at most radius * 256 because the helpers are scaled by 256.
				case 1:
					angle = 0;
					for (int i = 1; i <= segments[hours / 10][0]; i += 2) {
						this.baseY[tmpIndex] = (segments[hours / 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[hours / 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[hours / 10][i] * stepSize + angle);
					}
					angle += stepSize * 6;
					for (int i = 1; i <= segments[hours % 10][0]; i += 2)
					{
						this.baseY[tmpIndex] = (segments[hours % 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[hours % 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[hours % 10][i] * stepSize + angle);
					}
					// Colon dots one scale unit above and below the center height, 6 columns past
					// the hour ones digit.
					this.baseY[tmpIndex] = -scale;
					this.baseX[tmpIndex] = radius * cos(stepSize * 6 + angle);
					this.baseZ[tmpIndex++] = -radius * sin(stepSize * 6 + angle);
					this.baseY[tmpIndex] = scale;
					this.baseX[tmpIndex] = radius * cos(stepSize * 6 + angle);
					this.baseZ[tmpIndex++] = -radius * sin(stepSize * 6 + angle);
					angle += stepSize * 8;
					for (int i = 1; i <= segments[minutes / 10][0]; i += 2)
					{
						this.baseY[tmpIndex] = (segments[minutes / 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[minutes / 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[minutes / 10][i] * stepSize + angle);
					}
					angle += stepSize * 6;
					for (int i = 1; i <= segments[minutes % 10][0]; i += 2)
					{
						this.baseY[tmpIndex] = (segments[minutes % 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[minutes % 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[minutes % 10][i] * stepSize + angle);
					}
					this.baseY[tmpIndex] = scale;
					this.baseX[tmpIndex] = radius * cos(stepSize * 6 + angle);
					this.baseZ[tmpIndex++] = -radius * sin(stepSize * 6 + angle);
					this.baseY[tmpIndex] = -scale;
					this.baseX[tmpIndex] = radius * cos(stepSize * 6 + angle);
					this.baseZ[tmpIndex++] = -radius * sin(stepSize * 6 + angle);
					angle += stepSize * 8;
					for (int i = 1; i <= segments[seconds / 10][0]; i += 2)
					{
						this.baseY[tmpIndex] = (segments[seconds / 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[seconds / 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[seconds / 10][i] * stepSize + angle);
					}
					angle += stepSize * 6;
					for (int i = 1; i <= segments[seconds % 10][0]; i += 2)
					{
						this.baseY[tmpIndex] = (segments[seconds % 10][i + 1]) * scale;
						this.baseX[tmpIndex] = radius * cos(segments[seconds % 10][i] * stepSize + angle);
						this.baseZ[tmpIndex++] = -radius * sin(segments[seconds % 10][i] * stepSize + angle);
					}
					angle += stepSize * 6;
					
					if (hourFormat == 1)
					{
						for (int i = 1; i <= segments[10 + adjust][0]; i += 2)
						{
							this.baseY[tmpIndex] = (segments[10 + adjust][i + 1]) * scale;
							this.baseX[tmpIndex] = radius * cos(segments[10 + adjust][i] * stepSize + angle);
							this.baseZ[tmpIndex++] = -radius * sin(segments[10 + adjust][i] * stepSize + angle);
						}
					}
					break;
			}
			// pointCount is the number of dots written, and drawOrder resets to identity for the
			// new set.
			pointCount = tmpIndex;
			
			for (tmpIndex = 0; tmpIndex < pointCount; tmpIndex++) {
				drawOrder[tmpIndex] = tmpIndex;
			}
		}
		// Advances each angle by its speed and wraps it past one turn, so the shift below yields 0
		// to 360 degrees.
		angleX += speedX;
		if (angleX > 92160) {
			angleX -= 92160;
		}
		angleY += speedY;
		if (angleY > 92160) {
			angleY -= 92160;
		}
		angleZ += speedZ;
		if (angleZ > 92160) {
			angleZ -= 92160;
		}
		
		
		int degreesX = angleX >> 8;
		int degreesY = angleY >> 8;
		int degreesZ = angleZ >> 8;
		
		// Rotation matrix in fixed point: each helper value is scaled by 256, so two-factor
		// products shift right by 8 and three-factor products by 16 to stay at scale 256.
		int matrixA = ((sin(degreesX) * sin(degreesZ)) >> 8) + ((cos(degreesX) * cos(degreesY) * cos(degreesZ)) >> 16);
		int matrixB = (sin(degreesY) * cos(degreesZ)) >> 8;
		int matrixC = ((sin(degreesX) * cos(degreesY) * cos(degreesZ)) >> 16) - ((cos(degreesX) * sin(degreesZ)) >> 8);
		int matrixD = ((cos(degreesX) * cos(degreesY) * sin(degreesZ)) >> 16) - ((cos(degreesZ) * sin(degreesX)) >> 8);
		int matrixE = (sin(degreesY) * sin(degreesZ)) >> 8;
		int matrixF = (cos(degreesX) * cos(degreesZ)) >> 8;
		int matrixG = ((sin(degreesZ) * (sin(degreesX) * cos(degreesY))) >> 16) + matrixF;
		int matrixH = (cos(degreesX) * sin(degreesY)) >> 8;
		int matrixI = -cos(degreesY);
		int matrixJ = (sin(degreesX) * sin(degreesY)) >> 8;
		
		for (tmpIndex = 0; tmpIndex < pointCount; tmpIndex++) {
			// The final shift by 8 returns to base units, and depth adds cameraDistance so
			// drawDots divides by a distance from the viewer.
			rotatedX[tmpIndex] = ((baseX[tmpIndex] * matrixA) + (baseY[tmpIndex] * matrixB) + (baseZ[tmpIndex] * matrixC)) >> 8;
			rotatedY[tmpIndex] = ((baseX[tmpIndex] * matrixD) + (baseY[tmpIndex] * matrixE) + (baseZ[tmpIndex] * matrixG)) >> 8;
			depths[tmpIndex] = cameraDistance + (((baseX[tmpIndex] * matrixH) + (baseY[tmpIndex] * matrixI) + (baseZ[tmpIndex] * matrixJ)) >> 8);
		}
		
		// z index sort : farther objects drawn before closer ones
		for (tmpIndex = 0; tmpIndex < (pointCount - 1); tmpIndex++) {
			for (tmpIndex2 = tmpIndex + 1; tmpIndex2 < pointCount; tmpIndex2++) {
				if (depths[drawOrder[tmpIndex2]] > depths[drawOrder[tmpIndex]]) {
					int j = drawOrder[tmpIndex2];
					drawOrder[tmpIndex2] = drawOrder[tmpIndex];
					drawOrder[tmpIndex] = j;
				}
			}
		}
	}
	
	/*
	 * The same Runnable is reused for every scheduled redraw
	 */
	private final Runnable drawTask = new RedrawTask(this);
	
	/**
	 * Renders one frame and schedules the next. lockCanvas returns null while the surface isn't
	 * ready, and then only the scheduling runs.
	 */
	final void draw() {
		final SurfaceHolder holder = getSurfaceHolder();
		Canvas cvs = null;
		
		try {
			cvs = holder.lockCanvas();
			
			if (cvs != null) {
				centerX = screen.x / 2;
				centerY = screen.y / 2;
				
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				
				computePoints();
				
				cvs.drawRect(0, 0, screen.x, screen.y, paint); // clear previous screen (draw black rectangle)
				
				
				drawDots(cvs);
				
				// The message appears only when drawDots flagged a dot outside the area and the
				// preference allows it.
				if (wallpaper.offScreen && wallpaper.showTapTap) {
					Paint textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(12f);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setColor(Color.WHITE);
					cvs.drawText(wallpaper.getResources().getString(R.string.taptapMessage), screen.x/2, screen.y/2, textPaint);
				}
			}
		}
		finally {
			if (cvs != null) {
				holder.unlockCanvasAndPost(cvs);
			}
		}
		// Removing before posting keeps a single pending redraw, even though onOffsetsChanged,
		// onSurfaceChanged and onVisibilityChanged also call draw. When hidden, nothing is posted
		// and the loop stops.
		this.handler.removeCallbacks(this.drawTask);
		if (this.visible) {
			this.handler.postDelayed(this.drawTask, frameDelay);
		}
	}
	
	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops listening and drops the pending redraw, so nothing is scheduled after the engine
		// goes away.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		this.handler.removeCallbacks(this.drawTask);
	}
	
	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Records the launcher page position and redraws at once.
		pageOffset = xOffset;
		draw();
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Checked means 24-hour and is stored as "0"; unchecked stores "1" for 12-hour. When the
		// key is missing, the default is true only if Defaults.use24Hour is "1". loadSettings then
		// reparses everything, which also resets the rotation angles to their configured start.
		if (key.equals("id1224")) {
			if (prefs.getBoolean(key, (Defaults.use24Hour.compareTo("1") == 0))){
				LanviVex.hourFormatText = "0";
			}
			else
			{
				LanviVex.hourFormatText = "1";
			}
			
			loadSettings();
		}
		else if (key.equals("idShowTAPTAP")) {
			wallpaper.showTapTap = prefs.getBoolean(key, true);
		}
		else if (key.equals("idZoom")) {
			// Int preferences are turned back into text so that loadSettings parses them like the
			// other settings.
			LanviVex.zoomText = "" + prefs.getInt(key, Integer.parseInt(Defaults.zoom));
			
			loadSettings();
		}
		else if (key.equals("idSpeed")) {
			
			LanviVex.speedText = "" + prefs.getInt(key, Integer.parseInt(Defaults.speed));
			
			loadSettings();
		}
		else if (key.equals("idOrbit")) {
			wallpaper.orbit = prefs.getBoolean(key, false);
			
			loadSettings();
		}
		else if (key.equals("idLockPosition")) {
			wallpaper.lockPosition = prefs.getBoolean(key, false);
			
			// Saves the current drag offset under idINCX and idINCY whenever the lock setting
			// changes.
			prefs.edit().putInt("idINCX", wallpaper.offsetX).commit();
			prefs.edit().putInt("idINCY", wallpaper.offsetY).commit();
		}
		else if (key.equals("bgcolor") || key.equals("color")) {
			// Both colors are reread whichever one changed, and reloadColors rebuilds only the
			// gradient.
			LanviVex.frontColor = wallpaper.prefs.getString("color", Defaults.color);
			LanviVex.backColor = wallpaper.prefs.getString("bgcolor", Defaults.bgcolor);
			
			reloadColors();
		}
	}
	
	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.onSurfaceChanged(holder, format, w, h);
		// Stored only; draw centers on the display size captured in the constructor.
		surfaceCenterX = w / 2.0f;
		surfaceCenterY = h / 2.0f;
		draw();
	}
	
	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
	}
	
	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Clearing visible keeps draw from scheduling another frame.
		this.visible = false;
		this.handler.removeCallbacks(this.drawTask);
	}
	
	@Override
	public final void onTouchEvent(MotionEvent event) {
		// Dragging moves the clock by the finger's movement since the last event, so a move from y
		// 100 to 130 raises offsetY by 30. Moves are ignored while the position is locked.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!wallpaper.lockPosition) {
				touchX = event.getX();
				touchY = event.getY();
				// The first move after a reset only records its position, so the clock doesn't
				// jump.
				if (lastX > -1.0f && lastY > -1.0f) {
					wallpaper.offsetY -= (int)(lastY - touchY);
					wallpaper.offsetX -= (int)(lastX - touchX);
				}
				lastX = touchX;
				lastY = touchY;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchTime = System.currentTimeMillis();
			
			// Taps older than the window are forgotten. A second tap within 300 ms resets the drag
			// offset and clears offScreen.
			if (touchTime - lastTapTime > doubleTapWindow)
			{
				lastTapTime = -1;
			}
			if (lastTapTime != -1 && touchTime - lastTapTime < doubleTapWindow) {
				wallpaper.offsetY = 0;
				wallpaper.offsetX = 0;
				lastTapTime = -1;
				wallpaper.offScreen = false;
			}
			
			lastTapTime = touchTime;
		}
		else {
			// Any other action, such as lifting the finger, ends the drag, so the next one starts
			// fresh.
			touchX = -1.0f;
			touchY = -1.0f;
			lastX = -1.0f;
			lastY = -1.0f;
		}
		super.onTouchEvent(event);
	}
	
	@Override
	public final void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		// Showing draws at once, which starts the redraw loop; hiding cancels the pending frame.
		if (visible) {
			draw();
		}
		else {
			this.handler.removeCallbacks(this.drawTask);
		}
	}
	
	
}
