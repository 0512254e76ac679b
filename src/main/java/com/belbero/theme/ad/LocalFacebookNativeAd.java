/*
 * A Facebook native ad that also keeps the placement key it was loaded for and a load-state
 * string. FacebookAndGoogleAdManager sets the state to .LOADING, .SUCCESSED or .ERROR.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.facebook.ads.NativeAd;

public class LocalFacebookNativeAd extends NativeAd implements AdLoadState{
	private String loadState;
	private String placementId;
	public void setPlacementId(String placementId){
		this.placementId = placementId;
	}
	public String getPlacementId(){
		return placementId;
	}
	/**
	 * Here placementId is the Facebook id passed to the SDK, not the key kept by setPlacementId.
	 */
	public LocalFacebookNativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void setState(String loadState) {
		this.loadState = loadState;
	}

	@Override
	public String getState() {
		return loadState ;
	}
	
	@Override
	public String getAdType() {
		return ".FACEBOOK_AD";
	}

}
