/*
 * String constants for an ad's load state and provider type, and the accessors an ad object
 * exposes for them.
 */
package com.belbero.theme.ad;

public interface AdLoadState {
	String NONE = ".NONE";
	String LOADING = ".LOADING";
	String ERROR = ".ERROR";
	String SUCCESSED = ".SUCCESSED";

	String FACEBOOK_AD = ".FACEBOOK_AD";
	String GOOGLE_AD = ".GOOGLE_AD";

	String getState();
	void setState(String state);
	String getAdType();
}
