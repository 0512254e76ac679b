/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {
	}

	private final String placementId;
	private AdListener adListener;
	private boolean loaded;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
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

	void setLoaded() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public Image getAdIcon() {
		return new Image();
	}

	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	/**
	 * Fixed text built from the placement ID. The real SDK returns the ad's own title.
	 */
	public String getAdTitle() {
		return "Ad " + placementId;
	}

	public String getAdBody() {
		return "Body of ad " + placementId;
	}

	public String getAdSocialContext() {
		return "Social context of ad " + placementId;
	}

	public String getAdCallToAction() {
		return "Open " + placementId;
	}

	/**
	 * A tap on the view is reported to the ad's listener as a click.
	 */
	public void registerViewForInteraction(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}
}
