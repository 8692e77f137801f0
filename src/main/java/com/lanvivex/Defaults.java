/*
 * Holds the fallback settings as constants, with no state or methods. Colours are #AARRGGBB
 * strings. segmentTable supplies the dots for each clock character: a row's first value counts
 * both coordinates of every dot, so the dots are half of it. Row 1 starts with 20 and lists 10
 * pairs, giving 10 dots. With speed at "20" the engine waits 1000 / 20 = 50 ms between frames.
 */
package com.lanvivex;

/**
 * The preset values that LanviVex and ClockEngine fall back to. Numbers are kept as text, the
 * way the settings store them.
 */
final class Defaults
{
	/** When set, LanviVex waits for a debugger before it starts. */
	static final boolean debug = false;

	/** Frames per second; ClockEngine waits 1000 / speed ms between frames. */
	static final String speed = "20";
	/** The camera distance. Every dot's depth must stay above 0. */
	static final String zoom = "8000";
	/** The row spacing, multiplied by 16. */
	static final String scale = "32";
	/** The degrees per column of the ring. */
	static final String stepSize = "8";
	/** The ring's radius. */
	static final String radius = "15";
	/** The style: 1 is the ring, 2 the band. */
	static final String style = "1";

	/** Rotation speeds about X, Y and Z, in degrees per frame. */
	static final String speedX = "1";
	/**
	 * With speedX at 1 and 20 frames a second, the default turns 20 degrees a second about X only,
	 * while Y and Z stay still.
	 */
	static final String speedY = "0";
	static final String speedZ = "0";
	/** Start angles about Y, X and Z, in degrees. */
	static final String angleY = "0";
	/**
	 * All three start angles are 0, so the first frame starts from no rotation.
	 */
	static final String angleX = "0";
	static final String angleZ = "0";

	/** The back and front colours of the dots. */
	static final String bgcolor = "#FF000000";
	/**
	 * Opaque red on an opaque black back. ClockEngineTest expects these to give the first gradient
	 * step (255, 0, 0) and the end colour (0, 0, 0).
	 */
	static final String color = "#FFFF0000";

	/** "0": the check box id1224 starts unchecked and the clock in 12-hour mode. */
	static final String hour1224 = "0";
	/**
	 * Because 12-hour mode is the default, every frame also draws glyph 10 or 11 after the time,
	 * and ClockEngineTest's dot count assumes this.
	 */
	static final String use24Hour = "0";

	/**
	 * A 5x7 dot font: rows 0..9 are the digits, 10 and 11 the glyphs shown before and after noon
	 * in 12-hour mode. Each row holds the count of the values that follow, then column 0..4 and
	 * row 0..6 from the top for each dot.
	 */
	static final int[][] segmentTable = {
		{ 32, 1,0, 2,0, 3,0, 0,1, 4,1, 0,2, 4,2, 0,3, 4,3, 0,4, 4,4, 0,5, 4,5, 1,6, 2,6, 3,6 },
		{ 20, 2,0, 1,1, 2,1, 2,2, 2,3, 2,4, 2,5, 1,6, 2,6, 3,6 },
		{ 28, 1,0, 2,0, 3,0, 0,1, 4,1, 4,2, 3,3, 2,4, 1,5, 0,6, 1,6, 2,6, 3,6, 4,6 },
		{ 28, 0,0, 1,0, 2,0, 3,0, 4,0, 3,1, 2,2, 3,3, 4,4, 0,5, 4,5, 1,6, 2,6, 3,6 },
		{ 28, 3,0, 2,1, 3,1, 1,2, 3,2, 0,3, 3,3, 0,4, 1,4, 2,4, 3,4, 4,4, 3,5, 3,6 },
		{ 34, 0,0, 1,0, 2,0, 3,0, 4,0, 0,1, 0,2, 1,2, 2,2, 3,2, 4,3, 4,4, 0,5, 4,5, 1,6, 2,6, 3,6 },
		{ 30, 2,0, 3,0, 1,1, 0,2, 0,3, 1,3, 2,3, 3,3, 0,4, 4,4, 0,5, 4,5, 1,6, 2,6, 3,6 },
		{ 22, 0,0, 1,0, 2,0, 3,0, 4,0, 4,1, 3,2, 2,3, 1,4, 1,5, 1,6 },
		{ 34, 1,0, 2,0, 3,0, 0,1, 4,1, 0,2, 4,2, 1,3, 2,3, 3,3, 0,4, 4,4, 0,5, 4,5, 1,6, 2,6, 3,6 },
		{ 30, 1,0, 2,0, 3,0, 0,1, 4,1, 0,2, 4,2, 1,3, 2,3, 3,3, 4,3, 4,4, 3,5, 1,6, 2,6 },
		{ 36, 1,0, 2,0, 3,0, 0,1, 4,1, 0,2, 4,2, 0,3, 1,3, 2,3, 3,3, 4,3, 0,4, 4,4, 0,5, 4,5, 0,6, 4,6 },
		{ 30, 0,0, 1,0, 2,0, 3,0, 0,1, 4,1, 0,2, 4,2, 0,3, 1,3, 2,3, 3,3, 0,4, 0,5, 0,6 },
	};
}
