/*
 * Stand-in for Google app indexing (Play services, not served by any registry here): just the
 * builders the theme screen calls; nothing is indexed.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

	public static class Builder {
		public Builder setName(String name) {
			return this;
		}

		public Builder setUrl(Uri url) {
			return this;
		}

		public Thing build() {
			return new Thing();
		}
	}
}
