/*
 * Stand-in for Google app indexing (Play services, not served by any registry here): just the
 * builders the theme screen calls; nothing is indexed.
 */
package com.google.android.gms.appindexing;

public class AppIndex {
	public static final Object API = new Object();
}
