/*
 * Stand-in for Google Mobile Ads (Play services, not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
