/*
 * Working replacement for xUtils 2's BitmapDisplayConfig: the drawable shown while loading.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

	private Drawable loadingDrawable;

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}
}
