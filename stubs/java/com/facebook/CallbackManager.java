/*
 * Stand-in for the Facebook share SDK (its Android support dependencies are not served here):
 * the share goes to the Facebook app as an intent, so it can be seen.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
