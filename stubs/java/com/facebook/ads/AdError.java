/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): ads are not
 * rebuilt; this lets the app's ad code run.
 */
package com.facebook.ads;

public class AdError {

	private final String errorMessage;

	public AdError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
