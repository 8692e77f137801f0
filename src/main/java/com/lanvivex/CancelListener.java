/*
 * Handles the picker dialog being cancelled; it does nothing beyond a null check on the callback,
 * so no color is reported.
 */
package com.lanvivex;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
	final ColorPickerDialog picker;
	
	CancelListener(ColorPickerDialog picker)
	{
		this.picker = picker;
	}

	@Override
    public final void onCancel(DialogInterface dialog) 
    {
        if(picker.listener != null) 
	    	{
        	// Cancelling leaves the stored color unchanged.
        }
    }
}
