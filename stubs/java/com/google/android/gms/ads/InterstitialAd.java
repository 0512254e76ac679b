/*
 * Stand-in for Google Mobile Ads (Play services, not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reports a loaded ad on the main thread, after this call has returned.
	 */
	public void loadAd(AdRequest adRequest) {
		// This load always succeeds here, while the real SDK may call onAdFailedToLoad instead.
		loading = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
				adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Reports the ad opened and then closed, as if the person closed it at once.
	 */
	public void show() {
		loaded = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
