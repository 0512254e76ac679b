/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private InterstitialAdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdSettings.reportLoad(this, adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/**
	 * Reports the ad displayed and then dismissed, as if the person closed it at once.
	 */
	public void show() {
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onInterstitialDisplayed(InterstitialAd.this);
					adListener.onInterstitialDismissed(InterstitialAd.this);
				}
			}
		});
	}
}
