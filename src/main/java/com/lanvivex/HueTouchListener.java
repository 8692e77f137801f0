/*
 * Turns touches on the hue strip into a hue, stores it in the picker's hsv[0] and refreshes the
 * saturation-brightness square, hue cursor and new color swatch.
 */
package com.lanvivex;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener implements View.OnTouchListener 
{
	final ColorPickerDialog picker;
	
	HueTouchListener(ColorPickerDialog picker)
	{
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) 
	{
		boolean result = false;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) 
		{
			float y = event.getY();

			if (y < 0.f) 
			{
				y = 0.f;
			}

			if (y > picker.hueView.getMeasuredHeight()) 
			{
				y = picker.hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
			}

			// For example height 360 and y 90 give hue 270; y 0 gives 360, which is wrapped to 0
			// below.
			float hue = 360.f - 360.f / picker.hueView.getMeasuredHeight() * y;

			if (hue == 360.f) 
				hue = 0.f;

			picker.hsv[0] = hue;

			// update view
			picker.satBriView.setHue(picker.hsv[0]);
			picker.moveHueCursor();
			picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
			
			// Consuming down, move and up keeps the rest of the gesture coming to this listener.
			result = true;
		}

		return result;
	}
}
