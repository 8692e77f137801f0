/*
 * Positions the picker's hue cursor and saturation-brightness target on the first global layout,
 * when measured sizes exist, then unregisters itself so later layouts do not move them.
 */
package com.lanvivex;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
	final ColorPickerDialog picker;
	private final View view;

	LayoutListener(ColorPickerDialog picker, View view)
	{
		this.picker = picker;
		this.view = view;
	}

	@SuppressWarnings("deprecation")
	@Override
    public final void onGlobalLayout() 
    {
		picker.moveHueCursor();
		picker.moveSatBriTarget();

		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
