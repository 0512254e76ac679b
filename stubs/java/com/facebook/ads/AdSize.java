/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

public enum AdSize {
	BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
