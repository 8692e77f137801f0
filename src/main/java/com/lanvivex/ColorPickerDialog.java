/*
 * Builds an HSV color picker dialog from the ambilwarna_dialog layout and keeps its views and the
 * hsv array as state shared with its listener classes. HueTouchListener writes hue into hsv[0],
 * SatBriTouchListener writes saturation and value into hsv[1] and hsv[2], and both repaint the new
 * color swatch; PositiveClickListener turns hsv back into a color for the callback. Callers show
 * it through the dialog field. The cursor and target can only be placed once views are measured,
 * so LayoutListener calls the two move methods after the first layout.
 */
package com.lanvivex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Lets the user pick a color.
 */
public final class ColorPickerDialog
{
	final ColorSelectedCallback listener;

	final View hueView;
	final AmbilWarnaKotak satBriView;
	final ImageView cursorView;
	final View oldColorView;
	final View newColorView;
	final ImageView targetView;
	final ViewGroup container;
	final AlertDialog dialog;
	/**
	 * Hue 0 to 360 in hsv[0], saturation and value 0 to 1 in hsv[1] and hsv[2]; written by the
	 * touch listeners and read when OK is pressed.
	 */
	final float[] hsv = new float[3];

	/**
	 * Creates a new instance of the <code>ColorPickerDialog</code> class.
	 * 
	 * @param context
	 *            The parent context.
	 * @param color
	 *            The default color.
	 * @param listener
	 *            An implementation of
	 *            <code>ColorSelectedCallback</code> to receive events.
	 */
	public ColorPickerDialog(Context context, int color, ColorSelectedCallback listener) 
	{
		this.listener = listener;

		Color.colorToHSV(color, hsv);
		
		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		hueView = view.findViewById(R.id.ambilwarna_viewHue);
		satBriView = (AmbilWarnaKotak)view.findViewById(R.id.ambilwarna_viewSatBri);
		cursorView = (ImageView)view.findViewById(R.id.ambilwarna_cursor);
		oldColorView = view.findViewById(R.id.ambilwarna_warnaLama);
		newColorView = view.findViewById(R.id.ambilwarna_warnaBaru);
		targetView = (ImageView)view.findViewById(R.id.ambilwarna_target);
		container = (ViewGroup)view.findViewById(R.id.ambilwarna_viewContainer);

		satBriView.setHue(hsv[0]);

		oldColorView.setBackgroundColor(color);
		newColorView.setBackgroundColor(color);

		hueView.setOnTouchListener(new HueTouchListener(this));
		satBriView.setOnTouchListener(new SatBriTouchListener(this));

		dialog = new AlertDialog.Builder(context)
			.setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
			.setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
			.setOnCancelListener(new CancelListener(this)).create();
		
		dialog.setView(view, 0, 0, 0, 0);

		view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view));
	}

	protected final void moveHueCursor() 
	{
		// Hue runs bottom to top; for example height 300 and hue 90 give y = 300 - 75 = 225. Hue 0
		// would land on the bottom edge, so it is moved to the top, where 360 sits.
		float y = hueView.getMeasuredHeight() - (hsv[0] * hueView.getMeasuredHeight() / 360.f);
		
		if (y == hueView.getMeasuredHeight()) {
			y = 0;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cursorView.getLayoutParams();
		// Margins are measured inside the container's padding, so the padding is subtracted, and
		// half the cursor size is taken off to center it on the point.
		layoutParams.leftMargin = (int)(hueView.getLeft() - Math.floor(cursorView.getMeasuredWidth()/2) - container.getPaddingLeft());
		layoutParams.topMargin = (int)(y + hueView.getTop() - Math.floor(cursorView.getMeasuredHeight()/2) - container.getPaddingTop());
		cursorView.setLayoutParams(layoutParams);
	}

	protected final void moveSatBriTarget() 
	{
		// Saturation runs left to right and value top to bottom, inverted; for example width 200
		// and saturation 0.25 give x = 50, and value 1 gives y = 0.
		float x = hsv[1] * satBriView.getMeasuredWidth();
		float y = (1.f - hsv[2]) * satBriView.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)targetView.getLayoutParams();
		layoutParams.leftMargin = (int)(x + satBriView.getLeft() - Math.floor(targetView.getMeasuredWidth()/2) - container.getPaddingLeft());
		layoutParams.topMargin = (int)(y + satBriView.getTop() - Math.floor(targetView.getMeasuredHeight()/2) - container.getPaddingTop());
		targetView.setLayoutParams(layoutParams);
	}
}
