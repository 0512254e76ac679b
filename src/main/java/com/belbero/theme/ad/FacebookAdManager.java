/*
 * Implements the ad strategy on the Facebook Audience Network SDK, keeping native, interstitial
 * and banner ads in maps keyed by placement id. loadAd walks a placement-to-type map and calls the
 * matching load method, which starts the SDK load and stores the ad at once; the has and show
 * methods then check isAdLoaded before using it. The maps are static, but each constructor call
 * replaces them with empty ones, so creating a second instance drops every ad the first had
 * stored. Banner size is read from the static tablet flag at load time.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FacebookAdManager implements AdManagerStrategy{
	
	private static Map<String, LocalFacebookNativeAd> nativeAds;
	private static Map<String, LocalFackbookInterstitialAd> interstitialAdMap;
	private NativeAdListener nativeAdListener;
	private AdListener myAdListener;
	private static Map<String, AdView> adViewMap;
	
	private static Map<String, NativeAdsManager> nativeAdsManagerMap;

	private static boolean isTablet = false;
	public FacebookAdManager() {
		nativeAds = new HashMap<String, LocalFacebookNativeAd>();
		interstitialAdMap = new HashMap<String, LocalFackbookInterstitialAd>();
		adViewMap = new HashMap<String, AdView>();
		nativeAdsManagerMap = new HashMap<String, NativeAdsManager>();
		
		// Default listener that loadAd passes to every load; call setMyAdListener before loadAd
		// for load results to reach another listener.
		myAdListener = new MyAdListener();
	}
	
	public void setMyAdListener(AdListener adListener) {
		this.myAdListener = adListener;
	}



	@Override
	public void setNativeAdListener(NativeAdListener nativeAdListener) {
		this.nativeAdListener = nativeAdListener;
	}
	
	@Override
	public NativeAdListener getNativeAdListener(){
		return this.nativeAdListener;
	}
	
	@Override
	public boolean showNativeAd(Context context, String adPlacementId, INativeAdView value) {
		boolean result = false;
		// Unlike showAd, this throws on a null argument instead of returning false.
		if(value == null || context == null || adPlacementId == null)
			throw new NullPointerException("args is null, can't show");
		NativeAd nativeAd = nativeAds.get(adPlacementId);
		// An ad that is still loading, has failed or was never requested gives false and leaves
		// the view untouched.
		if(nativeAd != null && nativeAd.isAdLoaded()){
			result = true;
			// Fills the caller's view from the loaded ad with its icon, AdChoices badge, title,
			// body, social context and call-to-action text, then registers the view the
			// INativeAdView names so taps reach the ad.
			value.setNativeAd(nativeAd);
			NativeAd.Image adIcon = nativeAd.getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, value.getAdIconView());

	        // Setup the Choices view
	        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
	        value.setAdChoicesView(adChoicesView);

	        // Setup the content for the ad
	        value.setNativeAdTitle(nativeAd.getAdTitle());
	        value.setNativeAdBody(nativeAd.getAdBody());
	        value.setNativeAdSocialContext(nativeAd.getAdSocialContext());
	        value.setNativeAdCallToAction(nativeAd.getAdCallToAction());

	        // Register the Title and Call to Action
	        nativeAd.registerViewForInteraction(value.getRegisterViewForInteraction());
		}
		return result;
	}
	
	/**
	 * Starts an activity by action name rather than by class, passing the placement id as
	 * "placement" inside a Bundle stored under the "args" extra, so the started screen must read
	 * it from there. If no activity matches the action, startActivity throws.
	 */
	public  void showNativeAdActivity(Context mContext, String startCls, String placementId){
		Intent mIntent = new Intent();
		Bundle b = new Bundle();
		b.putString("placement", placementId);
		mIntent.putExtra("args", b);
		mIntent.setAction(startCls);
		mContext.startActivity(mIntent);
	}

	@Override
	public boolean showInterstitialAd(String adPlacementId) {
		boolean result = false;

		// Nothing here removes the entry or starts a fresh load after showing.
		if(interstitialAdMap != null && interstitialAdMap.containsKey(adPlacementId)){
			InterstitialAd interstitialAd = interstitialAdMap.get(adPlacementId);
			if(interstitialAd != null && interstitialAd.isAdLoaded()){
				interstitialAd.show();
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void showBinnerAd(RelativeLayout container, String adPlacementId){
		if(adPlacementId != null && container != null && 
				adViewMap != null && adViewMap.containsKey(adPlacementId)){
			AdView adView = adViewMap.get(adPlacementId);
			if(adView != null){
				// Assumes the banner's current parent is a RelativeLayout; any other parent type
				// throws ClassCastException. Taking the banner out of its old parent lets one AdView
				// move between containers, since a view can have only one parent.
				RelativeLayout viewParent = (RelativeLayout)adView.getParent();
			        if(viewParent != null)
			            viewParent.removeView(adView);     
			    container.addView(adView);
			}
		}
	}
	
	/**
	 * Looks up the Facebook id for the app's placement key through PlacementIdManager; an unknown
	 * key loads nothing. The ad is stored under the app key, not the Facebook id, right after
	 * loading starts, so hasNativeAd stays false until the SDK reports it loaded. A second call
	 * for the same key replaces the earlier ad.
	 */
	public void loadNativeAd(Context context, String adPlacementId, AdListener l){
		PlacementId placementId = PlacementIdManager.instance(context)
				.getPlacementId(adPlacementId);
		
		if( placementId != null){
			LocalFacebookNativeAd facebook = new LocalFacebookNativeAd(context,
					placementId.getFacebookId());
			facebook.setAdListener(l);
			facebook.setPlacementId(adPlacementId);
			facebook.loadAd();
			nativeAds.put(adPlacementId, facebook);
		}
	}
	
	/**
	 * Returns the stored native or interstitial ad without checking whether it has loaded; banners
	 * and unknown types give null.
	 */
	public Ad getAd(String adType, String adPlacementId){
		Ad ad = null;
		if(AdManager.NATIVE_AD.equals(adType)){
			if(nativeAds != null && nativeAds.containsKey(adPlacementId)){
				ad = nativeAds.get(adPlacementId);
			}
		} else if(AdManager.INTERSTITIAL_AD.equals(adType)){
			if(interstitialAdMap != null && interstitialAdMap.containsKey(adPlacementId)){
				ad = interstitialAdMap.get(adPlacementId);
			}
		}
		
		return ad;
	}
	
	/**
	 * Here adPlacementId goes straight to NativeAdsManager as the Facebook id, unlike
	 * loadNativeAd, which maps it through PlacementIdManager; count is how many ads are requested.
	 * A later call for the same id replaces the stored manager.
	 */
	public void loadAds(Context context, String adPlacementId, NativeAdsManager.Listener listener,int count) {
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
		NativeAdsManager manager = new NativeAdsManager(context, adPlacementId, count);
		manager.setListener(listener);
		manager.loadAds(NativeAd.MediaCacheFlag.ALL);
		nativeAdsManagerMap.put(adPlacementId, manager);
	}
	
	/**
	 * Returns null when no manager exists for the id or it has not finished loading; otherwise
	 * takes the manager's next ad.
	 */
	public NativeAd getNextAd(String adPlacementId){
		NativeAd nativeAd = null;
		if(nativeAdsManagerMap != null && nativeAdsManagerMap.size() != 0){
			NativeAdsManager manager = nativeAdsManagerMap.get(adPlacementId);
			if(manager != null && manager.isLoaded()){
				nativeAd = manager.nextNativeAd();
			}
		}
		return nativeAd;
	}
	
	/**
	 * Once the entry is removed, hasNativeAd and showNativeAd return false for this id until
	 * loadNativeAd runs again.
	 */
	public void removeNativeAd(String adPlacementId){
		if(nativeAds.containsKey(adPlacementId))
			nativeAds.remove(adPlacementId);
	}
	
	
	/**
	 * Unlike loadNativeAd, the id is used directly as the Facebook id, and the listener is
	 * attached only if it also implements InterstitialAdListener.
	 */
	public void loadInterstitialAd(Context context, String adPlacementId, AdListener l){
		if(context == null || adPlacementId == null) 
			throw new NullPointerException("argments is null");
		LocalFackbookInterstitialAd interstitialAd = new LocalFackbookInterstitialAd(context, adPlacementId);
		if(l instanceof InterstitialAdListener){
			interstitialAd.setAdListener((InterstitialAdListener)l);
		}
		interstitialAd.loadAd();
		interstitialAdMap.put(adPlacementId, interstitialAd);
	}
	
	/**
	 * Returns the live static map itself, so changes a caller makes affect what this class later
	 * shows.
	 */
	public Map<String,LocalFackbookInterstitialAd> getInterstitialAdMap(){
		return interstitialAdMap;
	}
	
	public void removeInterstitialAd(String adPlacementId){
		if(interstitialAdMap != null && interstitialAdMap.containsKey(adPlacementId)){
			interstitialAdMap.remove(adPlacementId);
		}
	}
	
	
	/**
	 * The size is fixed when the AdView is built: the 90-high banner size if
	 * setBannerAdTablet(true) ran earlier, else the 50-high one. The view is stored at once, so
	 * showBinnerAd can place it before it finishes loading.
	 */
	public void loadBannerAd(Context context, String adPlacementId, AdListener l){
		if(context == null || adPlacementId == null) 
			throw new NullPointerException("argments is null");
		AdView adView = new AdView(
				context, adPlacementId,isTablet? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
		adView.setAdListener(l);
		adView.loadAd();
		adViewMap.put(adPlacementId, adView);
	}
	
	
	/**
	 * Static, so the flag applies to every instance and, unlike the maps, is not reset when a new
	 * instance is constructed.
	 */
	public void setBannerAdTablet(boolean b){
		isTablet = b;
	}

	@Override
	public boolean hasNativeAd(String adPlacementId) {
		boolean result = false;
		// An empty map short-circuits to false, and an id with no entry gets null from get and so
		// also gives false.
		if(nativeAds != null && nativeAds.size() != 0	){
			NativeAd nativeAd = nativeAds.get(adPlacementId);
			if(nativeAd != null && nativeAd.isAdLoaded()){
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean hasInterstitialAd(String adPlacementId) {
		boolean result = false;
		if(interstitialAdMap != null && interstitialAdMap.size()!=0){
			InterstitialAd interstitialAd = interstitialAdMap.get(adPlacementId);
			if(interstitialAd != null && interstitialAd.isAdLoaded()){
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean hasBannerAd(String adPlacementId) {
		boolean result = false;
		
		
		
		return result;
	}
	
	
	/**
	 * Implements only AdListener, not InterstitialAdListener, so loadInterstitialAd never attaches
	 * it, and its empty callbacks discard the results of native and banner loads.
	 */
	private class MyAdListener implements AdListener{

		@Override
		public void onError(Ad ad, AdError adError) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
		}
		
	}

	@Override
	public void loadAd(Context context,Map<String, String> adMap) {
		// A null context or map loads nothing, whereas the single-type load methods throw on null
		// arguments.
		if(context == null || adMap == null)
			return;
		Set<String> keys = adMap.keySet();
		for (String adPlacementId : keys) {
			// For example, {"home": NATIVE_AD, "exit": INTERSTITIAL_AD} loads one native ad
			// through PlacementIdManager and one interstitial under "exit" as given; values
			// matching no constant are skipped.
			if(AdManager.NATIVE_AD.equals(adMap.get(adPlacementId))){
				loadNativeAd(context, adPlacementId, myAdListener);
			} else if(AdManager.INTERSTITIAL_AD.equals(adMap.get(adPlacementId))){
				loadInterstitialAd(context, adPlacementId, myAdListener);
			} else if(AdManager.BANNER_AD.equals(adMap.get(adPlacementId))){
				loadBannerAd(context, adPlacementId, myAdListener);
			}
		}
	}

	@Override
	public boolean showAd(Context context, String adType, String adPlacementId,
			RelativeLayout binnerView, INativeAdView value) {
		// True when a native or interstitial ad was shown; a banner is put in binnerView.
		boolean isShow = false;

		if(adPlacementId == null)
			return isShow;
		if(AdManager.NATIVE_AD.equals(adType)){
			// A native request with no view does nothing.
			if(value != null){
				isShow = showNativeAd(context, adPlacementId, value);
			}
		} else if(AdManager.INTERSTITIAL_AD.equals(adType)){
			isShow = showInterstitialAd(adPlacementId);
		} else if(AdManager.BANNER_AD.equals(adType)){
			// Banners never set isShow, so showAd returns false for them even when the view is
			// added.
			showBinnerAd(binnerView, adPlacementId);
		}
		return isShow;
	}
	
}
