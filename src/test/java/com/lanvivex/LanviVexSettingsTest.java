/*
 * Drives the settings screen under Robolectric: its list of entries, the slider rows, the check
 * boxes, the two colour-picker dialogs and the ad rows. Each test checks what the screen shows and
 * what it writes to the cube2settings store. open() builds and resumes a fresh activity and must
 * run first, since row, position and prefs all read from it. Rows are built straight from the
 * list's adapter, so they reflect the stored values at the moment they are built. A colour picker
 * is opened by calling the entry's click listener and then taking the newest AlertDialog once the
 * looper has run.
 */
package com.lanvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanviVexSettingsTest {

	private LanviVexSettings settings;

	private LanviVexSettings open() {
		settings = Robolectric.buildActivity(LanviVexSettings.class).setup().get();
		return settings;
	}

	private SharedPreferences prefs() {
		return settings.getSharedPreferences("cube2settings", Context.MODE_PRIVATE);
	}

	/** The list position of the entry with this key. */
	private int position(String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, because the adapter's items are the Preference objects
			// themselves.
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				return i;
			}
		}
		throw new AssertionError(key + " is no row");
	}

	/** Builds the list row of the entry with this key, as the list does. */
	private View row(String key) {
		ListView list = settings.getListView();
		// Passing null as the old view makes the adapter build a new row, so each call shows
		// current values and never returns a view built earlier.
		return list.getAdapter().getView(position(key), null, list);
	}

	@Test
	public void screenOpensWithEveryEntry() {
		open();
		for (String key : new String[] { "idAd", "idSelectBackColor", "idSelectFrontColor", "id1224", "idOrbit",
				"idShowTAPTAP", "idLockPosition", "idZoom", "idSpeed", "idAdmob" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		// Ten rows for the ten keys means the list holds exactly these entries and no extra rows.
		assertEquals(10, settings.getListView().getAdapter().getCount());
	}

	private static SeekBar bar(View row) {
		// The slider is the first child of the row's bar container.
		return (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void slidersShowSnapAndPersistAndCheckBoxesPersist() {
		open();
		View zoom = row("idZoom");
		// The bar counts up from the slider's minimum. Zoom runs from 4000 to 20000, so the bar's
		// max is 16000, and a progress of 4000 stands for the default 8000.
		assertEquals(16000, bar(zoom).getMax());
		assertEquals(4000, bar(zoom).getProgress());
		assertEquals("8000", text(zoom, R.id.seekBarPrefValue));
		View speed = row("idSpeed");
		assertEquals("20", text(speed, R.id.seekBarPrefValue));
		assertEquals("fps", text(speed, R.id.seekBarPrefUnitsRight));
		// Speed has only a right-hand unit, so the left label is empty.
		assertEquals("", text(speed, R.id.seekBarPrefUnitsLeft));

		// 4000 + 4260 snaps to the nearest multiple of 500.
		bar(zoom).setProgress(4260);
		assertEquals(8500, prefs().getInt("idZoom", 0));
		// 4000 + 4240 = 8240 lies nearer 8000 than 8500, so it snaps down.
		bar(zoom).setProgress(4240);
		assertEquals(8000, prefs().getInt("idZoom", 0));
		// Progress 7 stores 12, so speed's bar starts at 5.
		bar(speed).setProgress(7);
		assertEquals(12, prefs().getInt("idSpeed", 0));
		((SeekBarPreference) settings.findPreference("idSpeed")).onStopTrackingTouch(bar(speed));
		// A row built afresh after tracking stops shows the stored 12.
		assertEquals("12", text(row("idSpeed"), R.id.seekBarPrefValue));

		// One click turns idOrbit from off to on and stores it, while idShowTAPTAP starts checked.
		settings.getListView().performItemClick(row("idOrbit"), position("idOrbit"), position("idOrbit"));
		assertTrue(prefs().getBoolean("idOrbit", false));
		assertTrue(((CheckBoxPreference) settings.findPreference("idShowTAPTAP")).isChecked());
	}

	@Test
	public void slidersClampToTheirRangeAndKeepARejectedValue() {
		open();
		SeekBarPreference zoom = (SeekBarPreference) settings.findPreference("idZoom");
		SeekBar bar = bar(row("idZoom"));
		// Progress past either end is held to the range 4000 to 20000 before it is stored.
		zoom.onProgressChanged(bar, 17000, true);
		assertEquals(20000, prefs().getInt("idZoom", 0));
		zoom.onProgressChanged(bar, -100, true);
		assertEquals(4000, prefs().getInt("idZoom", 0));

		// A listener that rejects every change must leave the store at the last accepted 4000 and
		// move the bar back to match it, at progress 0.
		zoom.setOnPreferenceChangeListener((preference, value) -> false);
		bar.setProgress(9000);
		assertEquals(4000, prefs().getInt("idZoom", 0));
		assertEquals(0, bar.getProgress());
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	private AlertDialog pick(String key) {
		Preference entry = settings.findPreference(key);
		// Calls the click listener directly, then runs the looper so the dialog is shown before
		// the newest one is read.
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int background(AlertDialog dialog, int id) {
		// Reads the colour of the plain ColorDrawable behind a view in the dialog.
		return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void pickedColourIsStoredAndTheNextPickOpensAtIt() {
		open();
		AlertDialog dialog = pick("idSelectFrontColor");
		// The front picker opens at the stored colour, here the default opaque red.
		assertEquals(0xFFFF0000, background(dialog, R.id.ambilwarna_warnaLama));

		View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		View satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		// Hue falls from 360 at the top of its bar, so half way down is 180. The top-right of the
		// square is full saturation and brightness, which gives cyan, 0xFF00FFFF.
		hue.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f));
		satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, satBri.getMeasuredWidth(), 0));
		assertEquals(0xFF00FFFF, background(dialog, R.id.ambilwarna_warnaBaru));
		// OK stores the colour as #AARRGGBB text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("#FF00FFFF", prefs().getString("color", null));

		dialog = pick("idSelectFrontColor");
		assertEquals(0xFF00FFFF, background(dialog, R.id.ambilwarna_warnaLama));

		dialog = pick("idSelectBackColor");
		assertEquals(0xFF000000, background(dialog, R.id.ambilwarna_warnaLama));
		satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		// Pressing the negative button after choosing, and cancelling a second dialog, must both
		// leave bgcolor unwritten.
		satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		dialog = pick("idSelectBackColor");
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(null, prefs().getString("bgcolor", null));
	}

	@Test
	public void touchesOutsideTheBarsClampAndMoveCursorAndTarget() {
		open();
		AlertDialog dialog = pick("idSelectBackColor");
		View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		View satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		View cursor = dialog.findViewById(R.id.ambilwarna_cursor);
		View target = dialog.findViewById(R.id.ambilwarna_target);

		// Below the bar is the bottom end, hue just above 0, not a wrap to 360.
		hue.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() + 50));
		// A touch to the right of and above the square is held to its top-right corner, which is
		// red while the hue is near 0.
		satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, satBri.getMeasuredWidth() + 50, -50));
		assertEquals(0xFFFF0000, background(dialog, R.id.ambilwarna_warnaBaru));
		// Left of and below the square is held to the bottom-left corner, where brightness is 0,
		// giving black.
		satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -50, satBri.getMeasuredHeight() + 50));
		assertEquals(0xFF000000, background(dialog, R.id.ambilwarna_warnaBaru));
		// ACTION_CANCEL is not handled, so the dispatch returns false.
		assertEquals(false, satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50, 50)));

		hue.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, hue.getMeasuredHeight() / 4f));
		satBri.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, satBri.getMeasuredWidth() / 4f, 0));
		// Runs the looper so the cursor and target are laid out in their new places. The centre of
		// each marker must then line up with its touch point.
		ShadowLooper.idleMainLooper();
		assertEquals(hue.getTop() + hue.getMeasuredHeight() / 4, cursor.getTop() + cursor.getMeasuredHeight() / 2);
		assertEquals(satBri.getLeft() + satBri.getMeasuredWidth() / 4, target.getLeft() + target.getMeasuredWidth() / 2);
		assertEquals(satBri.getTop(), target.getTop() + target.getMeasuredHeight() / 2);
	}

	private static int pixel(View view, int x, int y) {
		// Renders the view into a new bitmap of its measured size and samples one pixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static void assertNear(int expected, int actual) {
		// Alpha is ignored and each channel may be up to 7 off, which leaves room for gradient
		// rounding.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	/**
	 * NATIVE graphics really rasterise the shaders, so the sampled pixels show the gradients.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void squareShowsSaturationAndBrightnessOfTheCurrentHue() {
		open();
		AlertDialog dialog = pick("idSelectFrontColor");
		View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		View satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		int right = satBri.getMeasuredWidth() - 1, bottom = satBri.getMeasuredHeight() - 1;
		// At hue 0 the top-right is red, the top-left white, the bottom black and the centre
		// HSV(0, 0.5, 0.5).
		assertNear(Color.RED, pixel(satBri, right, 0));
		assertNear(Color.WHITE, pixel(satBri, 0, 0));
		assertNear(Color.BLACK, pixel(satBri, right / 2, bottom));
		assertNear(Color.HSVToColor(new float[] { 0.f, .5f, .5f }), pixel(satBri, right / 2, bottom / 2));

		// Hue 240 sits a third of the way down the bar.
		hue.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 3f));
		// Only the hue changed, so the top-right now shows pure blue.
		assertNear(Color.BLUE, pixel(satBri, right, 0));
	}

	@Test
	public void hexBytesArePaddedToTwoUppercaseDigits() {
		// Each byte is padded to two uppercase digits, so #AARRGGBB always has eight.
		assertEquals("00", LanviVexSettings.toHexByte(0));
		assertEquals("0A", LanviVexSettings.toHexByte(10));
		assertEquals("10", LanviVexSettings.toHexByte(16));
		assertEquals("FF", LanviVexSettings.toHexByte(255));
	}

	@Test
	public void adRowsBuildTheirViews() {
		open();
		ViewGroup ad = (ViewGroup) row("idAd");
		// The idAd row ends in an AdView, and the idAdmob row only has to show its title.
		assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof AdView);
		assertEquals(settings.getString(R.string.ad_title), text(row("idAdmob"), android.R.id.title));
	}
}
