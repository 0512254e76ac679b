/*
 * A Facebook interstitial that keeps a caller-set load-state string, which is null until setState
 * runs, and reports its type as .FACEBOOK_AD.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class LocalFackbookInterstitialAd extends InterstitialAd implements AdLoadState {
	private String loadState ;

	public LocalFackbookInterstitialAd(Context context, String placementId) {
		super(context, placementId);
		
	}

	@Override
	public void setState(String loadState) {
		this.loadState = loadState;
	}

	@Override
	public String getState() {
		return loadState;
	}

	@Override
	public String getAdType() {
		return ".FACEBOOK_AD";
	}
}
