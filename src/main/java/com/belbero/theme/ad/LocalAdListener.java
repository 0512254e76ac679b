package com.belbero.theme.ad;

/**
 * Callbacks for load results; the error argument is either a placement id or a network type
 * constant.
 */
public interface LocalAdListener {
	/**
	 * Values share the dotted-string style of placement ids, so they must not collide with one.
	 */
	public static final String FACEBOOK_AD = ".FACEBOOK_AD";
	public static final String GOOGLE_AD = ".GOOGLE_AD";
	/**
	 * 广告加载错误时回调
	 * @param adType 出错的placementId或广告类型
	 */
	public void onLocalAdLoadError(String adType);

	/**
	 * 广告加载成功时回调
	 * @param placementId
	 */
	public void onLocalAdLoaded(String placementId);

	/**
	 * Google插页广告打开时回调
	 */
	public void onGoogleAdOpened();

	/**
	 * Google插页广告关闭时回调
	 * @param placementId
	 */
	public void onGoogleAdClosed(String placementId);
}
