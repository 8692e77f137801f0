package com.google.ads;

import java.util.Set;

/**
 * Stand-in for the ad service's request; the real ad service is not part of this project. No
 * request is ever sent, so the keywords go nowhere.
 */
public class AdRequest
{
	/** Sets the request's keywords. */
	public void setKeywords(Set<String> keywords)
	{
	}
}
