package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service's banner view; the real ad service is not part of this project. It
 * is an empty view, and loading an ad does nothing.
 */
public class AdView extends View
{
	public AdView(Activity activity, AdSize size, String publisherId)
	{
		// The size and publisher id are dropped here, while the library's AdView uses the size for
		// its banner.
		super(activity);
	}

	public void loadAd(AdRequest request)
	{
	}
}
