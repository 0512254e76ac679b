/*
 * Contract for a view that showNativeAd fills with a Facebook native ad. The view receives the ad,
 * its AdChoices view and the text fields, and supplies the icon ImageView and the view registered
 * for clicks.
 */
package com.belbero.theme.ad;

import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public interface INativeAdView  {
	
	public void setNativeAd(NativeAd nativeAd);
	public View getRegisterViewForInteraction();
	public ImageView getAdIconView();
	public void setAdChoicesView(AdChoicesView adChoicesView);//广告标识
	public void setNativeAdTitle(String adTitle);//广告标题
	public void setNativeAdSocialContext(String adSocialContext);
	public void setNativeAdCallToAction(String adCallToAction);
	public void setNativeAdBody(String adBody);//广告详情
	
}
