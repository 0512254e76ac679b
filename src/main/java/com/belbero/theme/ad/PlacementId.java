/*
 * Holds the placement keys used by the ad managers. Each instance stores the Google and Facebook
 * ids for one key, which the loaders read through PlacementIdManager and pass to the SDKs.
 */
package com.belbero.theme.ad;

public class PlacementId {
	public static final String START_THEME_ID = ".START_THEME_ID";
	public static final String BANNER_THEME_ID = ".BANNER_THEME_ID";
	public static final String PREVIEW_THEME_ID = ".PREVIEW_THEME_ID";
	public static final String EXIT_THEME_ID = ".EXIT_THEME_ID";
	public static final String BACK_THEME_ID = ".BACK_THEME_ID";
	public static final String USE_THEME_ID = ".USE_THEME_ID";

	/**
	 * Null until set; the loaders pass it to the SDK unchecked.
	 */
	private String googleId;
	private String facebookId;
	public void setFacebookId(String facebookId){
		this.facebookId = facebookId;
	}
	public void setGoogleId(String googleId){
		this.googleId = googleId;
	}
	public String getFacebookId(){
		return facebookId;
	}
	public String getGoogleId(){
		return googleId;
	}
	
}
