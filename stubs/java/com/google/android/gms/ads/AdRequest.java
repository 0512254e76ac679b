/*
 * Stand-in for Google Mobile Ads (Play services, not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
