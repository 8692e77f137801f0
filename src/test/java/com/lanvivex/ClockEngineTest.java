/*
 * Runs the wallpaper engine under Robolectric against a fake surface, then checks what it draws,
 * how often it draws, and how it follows the shared settings store. startEngine builds the service
 * and its engine, plants a TestSurface in the base Engine's private holder by reflection, and then
 * calls onCreate. Every test must call it first, and calling it again gives a fresh service and
 * engine over the same stored settings. Frames are counted as the canvases the surface hands out,
 * and circles and text are read from Robolectric's canvas shadows. Settings are committed through
 * prefs(), and the engine is expected to have taken them up by the next assertion.
 */
package com.lanvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClockEngineTest {

	/** Does the host's part: a window surface whose canvases the test can read. */
	static final class TestSurface extends BaseSurfaceHolder {
		/**
		 * Holds every canvas that was locked, in order; the last one is the frame just drawn.
		 */
		final List<Canvas> frames = new ArrayList<>();

		@Override public Canvas lockCanvas() {
			// Each lock gets a new bitmap of the same size that onSurfaceChanged is given, so no
			// frame draws over an earlier one.
			Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
			frames.add(canvas);
			return canvas;
		}
		/**
		 * Posting does nothing, because the test reads frames from the list instead.
		 */
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}

	private LanviVex service;
	private ClockEngine engine;
	private TestSurface surface;

	private ClockEngine startEngine() throws Exception {
		service = Robolectric.setupService(LanviVex.class);
		engine = (ClockEngine) service.onCreateEngine();
		surface = new TestSurface();
		set(WallpaperService.Engine.class, engine, "mSurfaceHolder", surface);
		engine.onCreate(surface);
		return engine;
	}

	private SharedPreferences prefs() {
		// Uses the same store name the app reads, so writes made here reach the running engine.
		return service.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
	}

	/**
	 * getDeclaredField finds only fields declared on exactly this class, so a field of a
	 * superclass needs its own class passed, as with WallpaperService.Engine.
	 */
	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Draws one frame, retried until it falls within one wall-clock second. */
	private Canvas drawFrame(Calendar drawnAt) throws Exception {
		long before, after;
		// onSurfaceChanged draws one frame synchronously. If the second ticks over during the
		// call, the time that was drawn is uncertain, so the call repeats until both readings
		// share a second.
		do {
			before = System.currentTimeMillis();
			engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 320, 470);
			after = System.currentTimeMillis();
		} while (before / 1000 != after / 1000);
		// drawnAt is filled in place, so the caller can predict the dots for the second that was
		// drawn.
		drawnAt.setTimeInMillis(before);
		return surface.frames.get(surface.frames.size() - 1);
	}

	/** The dots of HH:MM:SS in the 5x7 font, with the A/P glyph in 12-hour mode. */
	private static int dotsOf(Calendar time, boolean twelveHour) {
		int hours = time.get(Calendar.HOUR_OF_DAY);
		// The glyph is chosen before the hours are folded to 12, since folding loses the half of
		// the day; 13:05:09 gives glyph 11 and then hour 1.
		int glyph = hours >= 12 ? 11 : 10;
		if (twelveHour) {
			// Noon and midnight show 12, not 0, because 12 % 12 and 0 % 12 are both 0.
			hours = hours % 12 == 0 ? 12 : hours % 12;
		}
		int[] digits = { hours / 10, hours % 10, time.get(Calendar.MINUTE) / 10, time.get(Calendar.MINUTE) % 10,
				time.get(Calendar.SECOND) / 10, time.get(Calendar.SECOND) % 10 };
		// Starts from 4 dots that no font row supplies.
		int dots = 4;
		for (int digit : digits) {
			// Halving the row's count gives its dots, so a 1 adds 20 / 2 = 10.
			dots += Defaults.segmentTable[digit][0] / 2;
		}
		return twelveHour ? dots + Defaults.segmentTable[glyph][0] / 2 : dots;
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * Reads one step of the engine's private colour ramp; step 0 is the front colour itself.
	 */
	private static Color3 gradient(ClockEngine engine, int index) throws Exception {
		return ((Color3[]) get(ClockEngine.class, engine, "gradient"))[index];
	}

	/**
	 * Compares the channels as one string, so a failure prints all three at once.
	 */
	private static void assertColor(int red, int green, int blue, Color3 color) {
		assertEquals(red + "," + green + "," + blue, color.red + "," + color.green + "," + color.blue);
	}

	@Test
	public void engineDrawsTheTimeAndKeepsDrawingWhileVisible() throws Exception {
		startEngine();
		Calendar drawnAt = Calendar.getInstance();
		Canvas frame = drawFrame(drawnAt);

		// The default is 12-hour mode, so the glyph's dots count too, with one circle drawn per
		// dot.
		assertEquals(dotsOf(drawnAt, true), shadowOf(frame).getCirclePaintHistoryCount());
		// Nearer dots are larger: the draw order runs from far to near.
		int last = shadowOf(frame).getCirclePaintHistoryCount() - 1;
		assertTrue(shadowOf(frame).getDrawnCircle(0).radius < shadowOf(frame).getDrawnCircle(last).radius);

		engine.onVisibilityChanged(true);
		int frames = surface.frames.size();
		// At the default 20 fps, with frames 50 ms apart once the engine is visible, 500 ms of
		// looper time must give exactly 10 more frames.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(frames + 10, surface.frames.size());
	}

	@Test
	public void engineStopsWhenHiddenWhenItsSurfaceGoesAndWhenDestroyed() throws Exception {
		startEngine();
		engine.onVisibilityChanged(true);
		// Hiding the engine right after showing it must cancel the frame already scheduled.
		engine.onVisibilityChanged(false);
		int frames = surface.frames.size();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(frames, surface.frames.size());

		engine.onVisibilityChanged(true);
		// The engine is visible again, but a lost surface must stop the drawing as well.
		engine.onSurfaceDestroyed(surface);
		frames = surface.frames.size();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(frames, surface.frames.size());

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		frames = surface.frames.size();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(frames, surface.frames.size());
		// A destroyed engine no longer follows the settings.
		prefs().edit().putBoolean("idOrbit", true).commit();
		assertFalse(service.orbit);
	}

	@Test
	public void settingsChangedWhileRunningMatchTheNextEngine() throws Exception {
		startEngine();
		Calendar drawnAt = Calendar.getInstance();
		// Both changes are written while the first engine runs, so the running engine must switch
		// to 24-hour mode and to blue.
		prefs().edit().putBoolean("id1224", true).putString("color", "#FF0000FF").commit();

		assertEquals(dotsOf(drawnAt, false), shadowOf(drawFrame(drawnAt)).getCirclePaintHistoryCount());
		assertColor(0, 0, 255, gradient(engine, 0));

		// A fresh service and engine read the stored settings at start, so they must come up the
		// same way.
		startEngine();
		assertEquals(dotsOf(drawnAt, false), shadowOf(drawFrame(drawnAt)).getCirclePaintHistoryCount());
		assertColor(0, 0, 255, gradient(engine, 0));

		// Switching back to 12 hours must reach the running engine first, and then a new one.
		prefs().edit().putBoolean("id1224", false).commit();
		assertEquals(dotsOf(drawnAt, true), shadowOf(drawFrame(drawnAt)).getCirclePaintHistoryCount());
		startEngine();
		assertEquals(dotsOf(drawnAt, true), shadowOf(drawFrame(drawnAt)).getCirclePaintHistoryCount());
	}

	@Test
	public void touchDragsRecentresLocksAndHints() throws Exception {
		startEngine();
		// A clear FLAG_NOT_TOUCHABLE bit in the base Engine's private window flags means touches
		// are delivered.
		int windowFlags = (Integer) get(WallpaperService.Engine.class, engine, "mWindowFlags");
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// The drag moves the clock by the difference between its two points: 130 - 100 = 30 across
		// and 40 - 300 = -260 down.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 40));
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 130, 40));
		assertEquals(30, service.offsetX);
		assertEquals(-260, service.offsetY);

		Canvas frame = drawFrame(Calendar.getInstance());
		// While idShowTAPTAP is on, as it is by default, the frame carries exactly one text: the
		// hint string.
		assertEquals(1, shadowOf(frame).getTextHistoryCount());
		assertEquals(service.getString(R.string.taptapMessage), shadowOf(frame).getDrawnTextEvent(0).text);

		prefs().edit().putBoolean("idShowTAPTAP", false).commit();
		assertEquals(0, shadowOf(drawFrame(Calendar.getInstance())).getTextHistoryCount());

		// Locking the position stores the current offset as idINCX and idINCY.
		prefs().edit().putBoolean("idLockPosition", true).commit();
		assertEquals(30, prefs().getInt("idINCX", 0));
		assertEquals(-260, prefs().getInt("idINCY", 0));
		// While the position is locked, a drag must leave the offset alone.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
		assertEquals(30, service.offsetX);

		// Two downs in a row at one point recentre the clock to 0, 0 and clear offScreen, even
		// while the position is locked.
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		assertEquals(0, service.offsetX);
		assertEquals(0, service.offsetY);
		assertFalse(service.offScreen);

		// A new engine starts from the locked offset that was stored, not from the recentred 0, 0.
		startEngine();
		assertEquals(30, service.offsetX);
		assertEquals(-260, service.offsetY);
	}

	@Test
	public void speedSetsTheFrameDelayAndOrbitTheTurnAboutZ() throws Exception {
		startEngine();
		// idSpeed 10 gives frames 1000 / 10 = 100 ms apart, so no frame may come by 99 ms and
		// exactly one must come at 100 ms.
		prefs().edit().putInt("idSpeed", 10).commit();
		engine.onVisibilityChanged(true);
		int frames = surface.frames.size();
		ShadowLooper.idleMainLooper(99, TimeUnit.MILLISECONDS);
		assertEquals(frames, surface.frames.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(frames + 1, surface.frames.size());

		assertEquals(0, get(ClockEngine.class, engine, "speedZ"));
		prefs().edit().putBoolean("idOrbit", true).commit();
		// With orbit on, speedZ becomes 92160 plus -0.399 × 256 = -102.144, which the int cast
		// makes -102, for 92058 in all.
		assertEquals(92160 + (int) (-0.399 * 256), get(ClockEngine.class, engine, "speedZ"));
	}

	@Test
	public void coloursParseEachFormAndFallBackToTheDefaults() throws Exception {
		startEngine();
		// The defaults give a red front and a black back.
		assertColor(255, 0, 0, gradient(engine, 0));
		assertColor(0, 0, 0, (Color3) get(ClockEngine.class, engine, "endColor"));

		// Only the back colour changes: the front keeps its default.
		prefs().edit().putString("bgcolor", "#FF00FF00").commit();
		assertColor(255, 0, 0, gradient(engine, 0));
		// endColor now holds the green back colour. Step 64 below works out to red 255 × 46 / 110
		// = 106.6 and green 255 × 64 / 110 = 148.4, cut down to 106 and 148.
		assertColor(0, 255, 0, (Color3) get(ClockEngine.class, engine, "endColor"));
		// The fade runs 64/110 of the way toward the back colour.
		assertColor(106, 148, 0, gradient(engine, 64));

		prefs().edit().putString("color", "0x0000FF").commit();
		// A 0x prefix without alpha still parses, here as blue.
		assertColor(0, 0, 255, gradient(engine, 0));
		prefs().edit().putString("color", "65280").commit();
		// A plain decimal is read as a number, and 65280 is 0xFF00, which is green.
		assertColor(0, 255, 0, gradient(engine, 0));
		prefs().edit().putString("color", "0377").commit();
		// A leading 0 is read as octal, so 0377 is 255, which is blue.
		assertColor(0, 0, 255, gradient(engine, 0));
		prefs().edit().putString("color", "red").putString("bgcolor", "#FFxyz").commit();
		// Values that don't parse fall back to the defaults, red and black, and the ramp is still
		// built.
		assertColor(255, 0, 0, gradient(engine, 0));
		assertColor(0, 0, 0, (Color3) get(ClockEngine.class, engine, "endColor"));
		assertNotNull(gradient(engine, 64));
	}
}
