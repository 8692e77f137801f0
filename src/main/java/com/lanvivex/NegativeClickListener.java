/*
 * Handles the picker's negative button without calling the callback, so no selection is reported
 * and the dialog just closes.
 */
package com.lanvivex;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener 
{
	final ColorPickerDialog picker;
	
	NegativeClickListener(ColorPickerDialog picker)
	{
		this.picker = picker;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        if(picker.listener != null) 
	    	{
            // Declining leaves the stored color unchanged.
        }
    }
}
