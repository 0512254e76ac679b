/*
 * Stand-in for the Facebook share SDK (its Android support dependencies are not served here):
 * the share goes to the Facebook app as an intent, so it can be seen.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.facebook.katana");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, content.contentTitle);
		intent.putExtra(Intent.EXTRA_SUBJECT, content.contentDescription);
		intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.contentUrl));
		intent.putExtra("image_url", String.valueOf(content.imageUrl));
		activity.startActivity(intent);
	}
}
