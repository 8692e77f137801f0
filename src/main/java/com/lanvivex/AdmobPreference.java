/*
 * Replaces a settings row's view with the admob_preference layout, inflated through the system
 * layout inflater with no parent, so the row shows that layout instead of the default preference
 * view.
 */
package com.lanvivex;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdmobPreference extends Preference {

	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override 
    protected View onCreateView(ViewGroup parent) 
    { 
        LayoutInflater li = 
            (LayoutInflater)getContext().getSystemService( 
                    Context.LAYOUT_INFLATER_SERVICE ); 
        return li.inflate(R.layout.admob_preference, null); 
    } 
}
