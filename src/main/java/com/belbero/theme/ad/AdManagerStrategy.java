/*
 * The contract AdManager forwards its calls to, letting a provider such as FacebookAdManager load
 * ads keyed by placement id, report whether each kind is ready, and show it in views the caller
 * supplies.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public interface AdManagerStrategy {
	
	void setNativeAdListener(NativeAdListener nativeAdListener);
	
	NativeAdListener getNativeAdListener();

	/**
	 * Starts loading every placement in adMap, keyed by placement id with an ad-type constant as
	 * the value.
	 */
	void loadAd(Context context, Map<String,String> adMap);
	
	boolean showAd(Context context, String adType, String adPlacementId, RelativeLayout binnerView, INativeAdView value);
	
	boolean showNativeAd(Context context, String adPlacementId, INativeAdView value);

	boolean showInterstitialAd(String adPlacementId);
	
	void showBinnerAd(RelativeLayout container, String adPlacementId);
	void setBannerAdTablet(boolean isTablet);
	boolean hasNativeAd(String adPlacementId);
	boolean hasInterstitialAd(String adPlacementId);
	boolean hasBannerAd(String adPlacementId);
}
