/*
 * Shows a banner ad inside a settings row: onCreateView takes the default row view from
 * Preference, adds a banner AdView to it and loads an ad request tagged with a fixed keyword set.
 * The casts require the preference's context to be an Activity and the superclass view to be a
 * LinearLayout, or a ClassCastException is thrown.
 */
package com.lanvivex;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class AdPreference extends Preference {

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Activity currentActivity = (Activity) this.getContext();

        AdView adView = new AdView(currentActivity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        ((LinearLayout) view).addView(adView);                  		

        AdRequest adRequest = new AdRequest();
        Set<String> keywordSet = new HashSet<String>();
        keywordSet.add("football");
        keywordSet.add("communication");
        keywordSet.add("sports");
        keywordSet.add("eurocup");
        keywordSet.add("free");
        keywordSet.add("games");
        
        adRequest.setKeywords(keywordSet);
        // The ad is requested each time a row view is created, so every new row view makes its own
        // request.
        adView.loadAd(adRequest);

        return view;
	}  
}
