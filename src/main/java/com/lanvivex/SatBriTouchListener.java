/*
 * Turns touches on the saturation-brightness square into saturation and value, clamping the point
 * to the square's measured size, stores them in the picker's hsv, moves the target and repaints
 * the new color swatch.
 */
package com.lanvivex;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SatBriTouchListener implements View.OnTouchListener 
{
	final ColorPickerDialog picker;
	
	SatBriTouchListener(ColorPickerDialog picker)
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
			float x = event.getX();
			float y = event.getY();

			if (x < 0.f) 
			{
				x = 0.f;
			}
			
			if (x > picker.satBriView.getMeasuredWidth()) 
			{
				x = picker.satBriView.getMeasuredWidth();
			}
			
			if (y < 0.f) 
			{
				y = 0.f;
			}
			
			if (y > picker.satBriView.getMeasuredHeight()) 
			{
				y = picker.satBriView.getMeasuredHeight();
			}

			// For example width 200 and x 50 give saturation 0.25; height 100 and y 20 give value
			// 0.8, since the top edge is full brightness.
			picker.hsv[1] = 1.f / picker.satBriView.getMeasuredWidth() * x;
			picker.hsv[2] = 1.f - (1.f / picker.satBriView.getMeasuredHeight() * y);

			// update view
			picker.moveSatBriTarget();
			picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
			
			result = true;
		}

		return result;
	}
}
