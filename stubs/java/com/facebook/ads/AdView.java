/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

	private AdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdSettings.reportLoad(this, adListener, new Runnable() {
			@Override
			public void run() {
			}
		});
	}
}
