/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {

	private static boolean loadsFail;

	public static void addTestDevice(String deviceHash) {
	}

	/**
	 * Only a test calls this: the loads after it report onError instead of onAdLoaded.
	 */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	/**
	 * Reports the load's end to the listener on the main thread, after loadAd has returned.
	 */
	static void reportLoad(final Ad ad, final AdListener listener, final Runnable onLoaded) {
		final boolean fail = loadsFail;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!fail) {
					onLoaded.run();
				}
				if (listener == null) {
					return;
				}
				if (fail) {
					listener.onError(ad, new AdError("No fill"));
				} else {
					listener.onAdLoaded(ad);
				}
			}
		});
	}
}
