/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError adError);
	}

	private final Context context;
	private final String placementId;
	private Listener listener;
	private boolean loaded;

	public NativeAdsManager(Context context, String placementId, int count) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds(NativeAd.MediaCacheFlag flag) {
		loaded = true;
		if (listener != null) {
			listener.onAdsLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public NativeAd nextNativeAd() {
		NativeAd nativeAd = new NativeAd(context, placementId);
		nativeAd.setLoaded();
		return nativeAd;
	}
}
