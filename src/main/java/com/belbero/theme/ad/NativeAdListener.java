/*
 * Callbacks for a native ad being shown, with a bundle, or dismissed, by key.
 */
package com.belbero.theme.ad;

import android.os.Bundle;

public interface NativeAdListener {
	public void onNativeAdDisplayed(Bundle bundle);
	
	public void onNativeAdDismissed(String key);

}
