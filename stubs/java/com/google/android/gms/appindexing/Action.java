/*
 * Stand-in for Google app indexing (Play services, not served by any registry here): just the
 * builders the theme screen calls; nothing is indexed.
 */
package com.google.android.gms.appindexing;

public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	public static class Builder {
		public Builder(String actionType) {
		}

		public Builder setObject(Thing object) {
			return this;
		}

		public Builder setActionStatus(String actionStatus) {
			return this;
		}

		public Action build() {
			return new Action();
		}
	}
}
