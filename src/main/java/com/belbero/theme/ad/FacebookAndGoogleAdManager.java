/*
 * Loads Facebook native and banner ads for each placement key, and for most keys also queues a
 * Google interstitial load five seconds later through a Handler. A Facebook success cancels that
 * queued load, and a Facebook error runs it at once. showAd then chooses what to show: the Google
 * interstitial if the Facebook native ad failed or is still loading, otherwise a full-screen
 * activity, a filled native view or an exit dialog. Loaded ads live in static maps keyed by
 * placement key. Two lists record which placement is on screen from each network. Load results go
 * to a LocalAdListener, which must be set before any load finishes.
 */
package com.belbero.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belbero.theme.adUi.AdFragmentDialog;
import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAndGoogleAdManager implements AdManagerStrategy{
	
	/**
	 * Held weakly so the manager does not keep the context alive; when a queued Google load fires
	 * after the context has been collected, the load is skipped.
	 */
	private WeakReference<Context> context;
	private NativeAdListener nativeAdListener;
	private OnAdClickListener onAdClickListener;
	/**
	 * The three ad maps are static but reassigned by every constructor call, so all instances
	 * share whichever maps the newest instance created.
	 */
	private static Map<String,LocalFacebookNativeAd> localFacebookNativeAdMap;
	private static Map<String,InterstitialAd> localGoogleInterstitialAdMap;
	private static Map<String,AdView> localFacebookBinnerAdMap;
	private FacebookAdListener facebookAdListener;
	private GoogleAdListener googleAdListener;
	private LocalAdListener localAdListener;

	private boolean adBack;
	
	/**
	 * Keys of Google interstitials shown and not yet closed. showAd adds one only while the list
	 * is empty, and onAdClosed removes the last one.
	 */
	private List<String> googleAdViewStack = new ArrayList<String>();
	/**
	 * Keys whose full-screen Facebook activity was launched. showAd adds one only while the list
	 * is empty, so it holds at most one key until getCurrentPlacementId takes it off.
	 */
	private List<String> facebookAdViewStack = new ArrayList<String>();

	private String currentPlacementId;
	
	public void setAdBack(boolean isAdback){
		adBack = isAdback;
	}
	
	public boolean getAdBack(){
		return adBack;
	}
	
	public void setLocalAdListener(LocalAdListener localAdListener){
		this.localAdListener = localAdListener;
	}
	
	/**
	 * True while either network has an ad recorded as on screen.
	 */
	public boolean hasAdView(){
		return (facebookAdViewStack.size() > 0 || googleAdViewStack.size() > 0 ) ? true : false;
	}
	
	private final int LOAD_GOOGLE_AD = 1;
	/**
	 * Each message's what is the placement's code from googlePlacements, and its data carries the
	 * key. Handling it starts the Google load on the thread this handler was created on.
	 */
	private Handler adHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if(data == null)
				removeMessages(msg.what);
			else {
				// A message without the key yields null here, which loadGoogleInterstitialAd
				// ignores.
				String placementId = data.getString("placementId");
				Context context = FacebookAndGoogleAdManager.this.context.get();
				if(context != null)
					loadGoogleInterstitialAd(context, placementId);
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Gives each placement a message code, so that one placement's queued Google load can be found
	 * and removed without touching the others.
	 */
	private static Map<String, Integer> googlePlacements;
	
	public FacebookAndGoogleAdManager(Context context) {
		this.context = new WeakReference<Context>(context);
		facebookAdListener = new FacebookAdListener();
		googleAdListener = new GoogleAdListener();
		localFacebookNativeAdMap = new HashMap<String, LocalFacebookNativeAd>();
		localGoogleInterstitialAdMap = new HashMap<String, InterstitialAd>();
		localFacebookBinnerAdMap = new HashMap<String, AdView>();
		
		// Banner and preview have no code, so they never get a Google fallback.
		googlePlacements = new HashMap<String, Integer>();
		googlePlacements.put(PlacementId.START_THEME_ID, 0);
		googlePlacements.put(PlacementId.EXIT_THEME_ID, 1);
		googlePlacements.put(PlacementId.BACK_THEME_ID, 2);
		googlePlacements.put(PlacementId.USE_THEME_ID,3 );
	}
	
	@Override
	public void setBannerAdTablet(boolean bannerAdTablet) {
	}
	
	@Override
	public void setNativeAdListener(NativeAdListener nativeAdListener) {
		this.nativeAdListener = nativeAdListener;
	}
	
	@Override
	public NativeAdListener getNativeAdListener() {
		return nativeAdListener;
	}
	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener){
		this.onAdClickListener = onAdClickListener;
	}
	
	@Override
	public void loadAd(Context context,Map<String, String> placements){
		if(context == null || placements == null)
			return;
		for(String placementId : placements.keySet()){
			if(".NATIVE_AD".equals(placements.get(placementId))){
				loadFacebookNativeAd(context, placementId);
			}else if(".BANNER_AD".equals(placements.get(placementId))){
				loadFacebookBannerAd(context, placementId, null);
			}
			if(!PlacementId.BANNER_THEME_ID.equals(placementId) && !PlacementId.PREVIEW_THEME_ID.equals(placementId)){
				Message msg = adHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("placementId", placementId);
					msg.what = googlePlacements.get(placementId);
					msg.setData(data);
					adHandler.sendMessageDelayed(msg,5 * 1000);
			}
		  }
	}
	
	/**
	 * Returns and removes the recorded Facebook placement, or null if there is none; until this is
	 * called, showAd refuses further full-screen Facebook ads.
	 */
	public String getCurrentPlacementId(){
		String result = null;
		if(facebookAdViewStack.size() > 0){
			result = facebookAdViewStack.get(0);
			facebookAdViewStack.remove(0);
		}
		return result;
	}
	
	@Override
	public boolean showAd(final Context context,String adType,String placementId,RelativeLayout bannerView,INativeAdView nativeAdView){
		if(!NetworkUtils.isNetworkConnected(context))
			return false;
		
		// The start placement's config is checked here, whatever placementId was requested;
		// without it nothing is shown.
		PlacementId pId = PlacementIdManager.instance(context).getPlacementId(PlacementId.START_THEME_ID);
		if(pId == null)
			return false;
		LocalFacebookNativeAd nativeAd = localFacebookNativeAdMap.get(placementId);
		InterstitialAd googleAd = localGoogleInterstitialAdMap.get(placementId);
		AdView binnerAd = localFacebookBinnerAdMap.get(placementId);
		// A banner is attached only for the banner key, and doing so does not change the return
		// value.
		if(binnerAd != null && PlacementId.BANNER_THEME_ID.equals(placementId))
			showFacebookBinnerAd(bannerView, placementId);
		// All remaining paths need a Facebook native ad object for this key; without one the
		// method returns false, even if a Google ad is loaded.
		if(nativeAd != null){
			String state = nativeAd.getState();
			// The Google interstitial is shown only while the Facebook ad has failed or is still
			// loading, and only while no other Google ad is open. If the Google ad is not yet
			// loaded, control falls through to the Facebook checks below.
			if(".ERROR".equals(state) || ".LOADING".equals(state)){  //显示谷歌广告
				if(googleAd != null){
					if(googleAd.isLoaded()){
						if(googleAdViewStack.size() == 0){
							googleAd.show();
							googleAdViewStack.add(placementId);
							Log.i("Ad", "================="+placementId+"=============");
							if(PlacementId.START_THEME_ID.equals(placementId)){ //只显示一次,将其移除
								// Dropped after one showing, so later start requests cannot show
								// it again.
								localGoogleInterstitialAdMap.remove(placementId);
							}
							return true;
						}
						else
							return false;
					}
				}
			}
			if(nativeAd.getState().equals(".SUCCESSED") || AdManager.instance().hasNativeAd(placementId)){
				// Start, back and use open FullScreenAdActivity, with the key under "placement" in
				// the "args" bundle. The launch is posted to the handler, but the key is recorded
				// at once, so a second call returns false right away.
				if(PlacementId.START_THEME_ID.equals(placementId) || PlacementId.BACK_THEME_ID.equals(placementId) || PlacementId.USE_THEME_ID.equals(placementId)){
					if(facebookAdViewStack.size() == 0){
						// A final copy is needed because the anonymous Runnable captures it.
						final String id = placementId;
						adHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(context,FullScreenAdActivity.class);
								Bundle data = new Bundle();
								data.putString("placement", id);
								intent.putExtra("args", data);
								context.startActivity(intent);
							}
						});
						facebookAdViewStack.add(placementId);
						return true;
					}else
						return false;
				}else if(PlacementId.PREVIEW_THEME_ID.equals(placementId)){
					if(nativeAdView != null){
						showNativeAd(context, placementId, nativeAdView);
						return true;
					}
				}else if(PlacementId.EXIT_THEME_ID.equals(placementId) && AdManager.instance().hasNativeAd(PlacementId.EXIT_THEME_ID)){
					// The cast requires the context to be an Activity; this path then falls
					// through to return false.
					AdFragmentDialog.showAd((Activity) context);
				}
			}
		}
		return false;
	}
	
	/**
	 * One listener serves every Google ad, so its callbacks cannot tell which placement fired.
	 */
	private void loadGoogleInterstitialAd(Context context, String id){
		if(context == null || id == null)
			return;
		PlacementId pId = PlacementIdManager.instance(context).getPlacementId(id);
		if(pId == null)
			return ;
			// A freshly built ad is neither loading nor loaded, so the request is always sent and
			// replaces any earlier ad stored for this id.
			InterstitialAd ad = new InterstitialAd(context);
			ad.setAdUnitId(pId.getGoogleId());
			ad.setAdListener(googleAdListener);
			if(!ad.isLoading() && !ad.isLoaded()){
				AdRequest adRequest = new AdRequest.Builder().build();
				ad.loadAd(adRequest);
				localGoogleInterstitialAdMap.put(id, ad);
			}
	}
	
	/**
	 * 加载Facebook的NativeAd
	 * @param context
	 * @param adPlacementId
	 */
	private void loadFacebookNativeAd(Context context,String adPlacementId){
		// The state is set to .LOADING before loadAd, so showAd treats the ad as loading until
		// FacebookAdListener sets .SUCCESSED or .ERROR. The key stored on the ad lets the listener
		// map the callback back to its placement.
		PlacementId pId = PlacementIdManager.instance(context).getPlacementId(adPlacementId);
		if(pId == null)
			return ;
		LocalFacebookNativeAd nAd = new LocalFacebookNativeAd(context, pId.getFacebookId());
		nAd.setAdListener(facebookAdListener);
		nAd.setPlacementId(adPlacementId);
		nAd.setState(".LOADING");
		nAd.loadAd();
		localFacebookNativeAdMap.put(adPlacementId, nAd);
	}
	
	private void showFacebookBinnerAd(RelativeLayout bannerView,String placementId){
		if(placementId == null || bannerView == null)
			return;
		// Only a banner stored by loadFacebookBannerAd for this key can be attached.
		if(localFacebookBinnerAdMap != null && localFacebookBinnerAdMap.containsKey(placementId)){
			AdView adView = localFacebookBinnerAdMap.get(placementId);
			if(adView != null){
				// The banner view is taken out of its old parent before re-adding it, since a view
				// may have only one parent.
				RelativeLayout parent  = (RelativeLayout) adView.getParent();
				if(parent != null)
					parent.removeView(adView);
				bannerView.addView(adView);
			}
		}
	}

	/**
	 * 加載Facebook的BannerAd
	 * @param context
	 * @param placementId
	 */
	public void loadFacebookBannerAd(Context context,String placementId,AdListener adlistener){
		// Unlike the other loaders, this one throws on null arguments instead of returning.
		if(context == null || placementId == null)
			throw new NullPointerException("argments is null");
		PlacementId pId = PlacementIdManager.instance(context).getPlacementId(placementId);
		if(pId == null)
			return ;
		AdSize size = AdSize.BANNER_HEIGHT_50;
		AdView adView = new AdView(context, pId.getFacebookId(),size );
		// loadAd passes null here, so banners it starts have no listener of their own.
		adView.setAdListener(adlistener);
		adView.loadAd();
		localFacebookBinnerAdMap.put(placementId, adView);
	}
	
	@Override
	public boolean showNativeAd(Context context,String placementId,INativeAdView nativeAdView){
		if(nativeAdView == null || context == null || placementId == null)
			throw new NullPointerException("args is null, can't show");
		// Returns false, showing nothing, while the ad is missing or not loaded.
		NativeAd nAd = localFacebookNativeAdMap.get(placementId);
		if(nAd != null && nAd.isAdLoaded()){
			// The loading listener is replaced, so that from now on only clicks are reported,
			// through onAdClickListener.
			nAd.setAdListener(new FacebookAdListenerForShow());
			nativeAdView.setNativeAd(nAd);
			NativeAd.Image adIcon = nAd.getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, nativeAdView.getAdIconView());
			AdChoicesView adChoicesView = new AdChoicesView(context, nAd, true);
			nativeAdView.setAdChoicesView(adChoicesView);
			
			nativeAdView.setNativeAdTitle(nAd.getAdTitle());
			nativeAdView.setNativeAdBody(nAd.getAdBody());
			nativeAdView.setNativeAdSocialContext(nAd.getAdSocialContext());
			nativeAdView.setNativeAdCallToAction(nAd.getAdCallToAction());
			// Done last, after every field of the view has been filled.
			nAd.registerViewForInteraction(nativeAdView.getRegisterViewForInteraction());
			return true;
		}
		return false;
	}

	@Override
	public boolean showInterstitialAd(String placementId) {
		return false;
	}
	/**
	 * Forwards clicks on shown native ads; the other events are ignored.
	 */
	private class FacebookAdListenerForShow implements AdListener{
		@Override
		public void onError(Ad ad, AdError error) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
			if(onAdClickListener != null)
				onAdClickListener.OnClick(ad);
		}
		
	}
	
	@Override
	public boolean hasNativeAd(String placementId){
		// True only once the SDK reports the stored ad as loaded.
		LocalFacebookNativeAd nativeAd = localFacebookNativeAdMap.get(placementId);
		if(nativeAd == null)
			return false;
		else
			return nativeAd.isAdLoaded();
	}

	@Override
	public boolean hasInterstitialAd(String placementId) {
		return false;
	}

	@Override
	public boolean hasBannerAd(String placementId) {
		return false;
	}

	@Override
	public void showBinnerAd(RelativeLayout bannerView,String placementId){
		
	}
	
	private class FacebookNativeAdListener implements NativeAdListener{
		@Override
		public void onNativeAdDisplayed(Bundle bundle) {
		}

		@Override
		public void onNativeAdDismissed(String placementId) {
		}
	}
	
	/**
	 * Receives load results for native ads only, because banners get the caller's listener; this
	 * is why the casts to LocalFacebookNativeAd hold.
	 */
	private class FacebookAdListener implements AdListener{

		@Override
		public void onError(Ad ad, AdError error) {
			//加载Facebook广告出错时加载Google广告
			try{
				LocalFacebookNativeAd nativeAd = (LocalFacebookNativeAd) ad;
				String placementId = nativeAd.getPlacementId();
				// Banner and preview have no fallback; they return without reporting, and their
				// state stays .LOADING.
				if(PlacementId.BANNER_THEME_ID.equals(placementId) || PlacementId.PREVIEW_THEME_ID.equals(placementId))
					return;
				// If localAdListener is unset, the NullPointerException thrown here is caught
				// below, and the state stays .LOADING.
				localAdListener.onLocalAdLoadError(placementId);//加载失败
				nativeAd.setState(".ERROR");//没加载成功
				// The message is replaced only if the fallback is still queued. Example: an error
				// at 2 s removes the 5 s message and sends an immediate one. An error at 7 s finds
				// nothing queued, because the Google load has already started.
				if(adHandler.hasMessages(googlePlacements.get(placementId))){
					adHandler.removeMessages(googlePlacements.get(placementId));
					Message msg = adHandler.obtainMessage();
					// Sent under the placement's own code, so only its own cancellation removes it.
					msg.what = googlePlacements.get(placementId);
					Bundle data = new Bundle();
					data.putString("placementId", placementId);//加载失败后便立即从谷歌中加载
					msg.setData(data);
					adHandler.sendMessage(msg);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			LocalFacebookNativeAd nAd = (LocalFacebookNativeAd) ad;
			String placeId = nAd.getPlacementId();
			nAd.setState(".SUCCESSED");
			// A Facebook success cancels the pending Google fallback for that placement; banner
			// and preview have none.
			if(googlePlacements.containsKey(placeId) && adHandler.hasMessages(googlePlacements.get(placeId)))
				adHandler.removeMessages(googlePlacements.get(placeId));
			// This callback has no catch, so localAdListener must already be set.
			localAdListener.onLocalAdLoaded(placeId);//加载成功时回调
		}

		@Override
		public void onAdClicked(Ad ad) {
		}
		
	}
	
	/**
	 * Shared by every Google interstitial. A load success is reported as the start placement, and
	 * only while the start ad is stored and loaded, so a later load of another placement can
	 * report start again.
	 */
	private class GoogleAdListener extends com.google.android.gms.ads.AdListener{
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if(localGoogleInterstitialAdMap.containsKey(PlacementId.START_THEME_ID)){
				InterstitialAd gAd =  localGoogleInterstitialAdMap.get(PlacementId.START_THEME_ID);
				if(gAd != null && gAd.isLoaded()){
					localAdListener.onLocalAdLoaded(PlacementId.START_THEME_ID);//谷歌广告加载成功时
				}
			}
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Errors are reported under the GOOGLE_AD type rather than a placement key.
			localAdListener.onLocalAdLoadError(LocalAdListener.GOOGLE_AD);
		}
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			// showAd pushes the key right after calling show(), so the list holds it by the time
			// the ad closes.
			String placeId = googleAdViewStack.get(googleAdViewStack.size() - 1 );
			googleAdViewStack.remove(googleAdViewStack.size() - 1);
			localAdListener.onGoogleAdClosed(placeId);
		}
		@Override
		public void onAdOpened() {
			super.onAdOpened();
			localAdListener.onGoogleAdOpened();
		}
	}
	
	public interface OnAdClickListener{
		public void OnClick(Ad ad);
	}
}
