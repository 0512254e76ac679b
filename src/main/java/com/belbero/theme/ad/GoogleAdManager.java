/*
 * Loads Google interstitials for each placement whose type is ".INTERSTITIAL_AD" and shows a
 * loaded one on request. The interstitial map is static and replaced by every constructor call.
 * The remaining strategy methods return false or do nothing; showNativeAd only checks its
 * arguments before returning false.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdManager implements AdManagerStrategy{
	
	private static Map<String, InterstitialAd> interstitialAdMap;
	private static Map<String, NativeAd> nativeAdMap;
	private AdListener myAdListener;
	
	public GoogleAdManager() {
		interstitialAdMap = new HashMap<String, InterstitialAd>();
		nativeAdMap = new HashMap<String, NativeAd>();
		
		myAdListener = new MyAdListener();
	}
	
	/**
	 * Only ads created after this call get the new listener, because loadInterstitialAd reads the
	 * field when it builds each ad.
	 */
	public void setMyAdListener(AdListener adListener){
		myAdListener = adListener;
	}
	
	@Override
	public void setNativeAdListener(NativeAdListener nativeAdListener) {
		
	}
	
	@Override
	public NativeAdListener getNativeAdListener() {
		return null;
	}
	
	@Override
	public void setBannerAdTablet(boolean bannerAdTablet) {
		
	}
	
	@Override
	public void loadAd(Context context,Map<String, String> placements){
		if(context == null || placements == null)
			return ;
		for(String placementId : placements.keySet()){
			if(".INTERSTITIAL_AD".equals(placements.get(placementId)))
				loadInterstitialAd(context, placementId);
		}
	}
	
	@Override
	public boolean showAd(Context context,String adType,String placementId,RelativeLayout bannerView,INativeAdView nativeAdView){
		return false;
	}
	
	@Override
	public boolean showNativeAd(Context context,String placementId,INativeAdView nativeAdView){
		if(nativeAdView == null || context == null || placementId == null)
			throw new NullPointerException("args is null, can't show");
		return false;
	}
	@Override
	public boolean showInterstitialAd(String placementId) {
		// Returns true only when an ad is stored for the key and has finished loading.
		if(placementId != null && interstitialAdMap != null && interstitialAdMap.size() > 0){
			InterstitialAd interstitialAd = interstitialAdMap.get(placementId);
			if(interstitialAd != null){
				if(interstitialAd.isLoaded()){
					interstitialAd.show();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void showBinnerAd(RelativeLayout bannerView,String placementId){
		
	}

	@Override
	public boolean hasNativeAd(String placementId) {
		return false;
	}

	@Override
	public boolean hasInterstitialAd(String placementId) {
		return false;
	}

	@Override
	public boolean hasBannerAd(String placementId) {
		return false;
	}
	
	/**
	 * Returns quietly on a null context or id, or on a key with no config. A fresh ad always
	 * passes the loading check, so each call sends a new request and replaces the stored ad.
	 */
	public void loadInterstitialAd(Context context, String id){
		if(context == null || id == null)
			return;
		PlacementId pId = PlacementIdManager.instance(context).getPlacementId(id);
		if(pId == null)
			return ;
			InterstitialAd ad = new InterstitialAd(context);
			ad.setAdUnitId(pId.getGoogleId());
			ad.setAdListener(myAdListener);
			if(!ad.isLoading() && !ad.isLoaded()){
				AdRequest adRequest = new AdRequest.Builder().build();
				ad.loadAd(adRequest);
				interstitialAdMap.put(id, ad);
			}
	}
	
	/**
	 * Passes both events straight to the base class and does nothing else.
	 */
	public static class MyAdListener extends AdListener{
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
		}
	}
}
