/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
	}
}
