/*
 * Stand-in for Google app indexing (Play services, not served by any registry here): just the
 * builders the theme screen calls; nothing is indexed.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
