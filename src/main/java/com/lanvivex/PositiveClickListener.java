/*
 * Handles the picker's OK button by converting the hsv values left by the touch listeners into a
 * color and passing it to the callback, if one was given.
 */
package com.lanvivex;

import android.content.DialogInterface;
import android.graphics.Color;

final class PositiveClickListener implements DialogInterface.OnClickListener 
{
	final ColorPickerDialog picker;
	
	PositiveClickListener(ColorPickerDialog picker)
	{
		this.picker = picker;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        if(picker.listener != null) 
        {
        	picker.listener.onColorSelected(Color.HSVToColor(picker.hsv));
        }
    }
}
