/*
 * A lazily created singleton facade that forwards each ad call to whichever AdManagerStrategy was
 * last set. Until a strategy is set, void calls do nothing, boolean queries return false and
 * getNativeAdListener returns null. The three ad-type constants are the values callers put in the
 * map given to loadAd and pass as adType to showAd.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public class AdManager {
	public static final String NATIVE_AD = ".NATIVE_AD";
	public static final String INTERSTITIAL_AD = ".INTERSTITIAL_AD";
	public static final String BANNER_AD = ".BANNER_AD";
	private static AdManager adManager;
	private AdManagerStrategy adManagerStrategy;
	
	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static AdManager instance(){
		if(adManager == null){
			adManager = new AdManager();
		}
		return adManager;
	}
	
	public AdManagerStrategy getAdManagerStrategy() {
		return adManagerStrategy;
	}



	/**
	 * Calls made before a strategy is set are dropped, not queued, so set it before calling
	 * loadAd.
	 */
	public void setAdManagerStrategy(AdManagerStrategy mAdManagerStrategy) {
		this.adManagerStrategy = mAdManagerStrategy;
	}
	
	public void setNativeAdListener(NativeAdListener nativeAdListener){
		if(adManagerStrategy != null){
			adManagerStrategy.setNativeAdListener(nativeAdListener);
		}
	}
	
	public NativeAdListener getNativeAdListener(){
		return adManagerStrategy == null? null : adManagerStrategy.getNativeAdListener();
	}
	
	/**
	 * adMap maps each placement id to one of the ad-type constants above; the strategy decides how
	 * each entry is loaded.
	 */
	public void loadAd(Context context, Map<String,String> adMap){
		if(adManagerStrategy != null){
			adManagerStrategy.loadAd(context, adMap);
		}
	}
	
	/**
	 * In FacebookAdManager, binnerView is used only for banners and value only for native ads.
	 */
	public boolean showAd(Context context, String adType, String adPlacementId, RelativeLayout binnerView, INativeAdView value){
		return adManagerStrategy == null? false : adManagerStrategy.showAd(context, adType, adPlacementId, binnerView, value);
	}
	
	public  boolean showNativeAd(Context context, String adPlacementId, INativeAdView value) {
		return adManagerStrategy == null? false : adManagerStrategy.showNativeAd(context, adPlacementId, value);
	}

	public boolean showInterstitialAd(String adPlacementId){
		if(adManagerStrategy != null){
			return adManagerStrategy.showInterstitialAd(adPlacementId);
		}
		return false;
	}
	
	public void showBinnerAd(RelativeLayout container, String adPlacementId){
		if(adManagerStrategy != null){
			adManagerStrategy.showBinnerAd(container, adPlacementId);
		}
	}
	/**
	 * In FacebookAdManager the banner size is chosen when a banner is loaded, so this affects only
	 * banners loaded after the call.
	 */
	public void setBannerAdTablet(boolean isTablet){
		if(adManagerStrategy != null){
			adManagerStrategy.setBannerAdTablet(isTablet);
		}
	}
	
	public boolean hasNativeAd(String adPlacementId){
		return adManagerStrategy == null? false: adManagerStrategy.hasNativeAd(adPlacementId);
	}
	
	public boolean hasInterstitialAd(String adPlacementId){
		return adManagerStrategy == null? false: adManagerStrategy.hasInterstitialAd(adPlacementId);
	}
	
	public boolean hasBannerAd(String adPlacementId){
		return adManagerStrategy == null? false: adManagerStrategy.hasBannerAd(adPlacementId);
	}
}
