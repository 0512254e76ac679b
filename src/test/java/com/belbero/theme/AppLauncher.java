/*
 * Prints what each screen shows instead of asserting. Its one wait covers the recommended grid: it
 * lasts until every item shows a loaded image in place of the placeholder, or until the
 * load-failed panel appears. It then prints each image's size and top-left colour.
 */
package com.belbero.theme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.bluewater.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as a device makes it: creates MainActivity as the launcher would, lets time run,
 * follows each activity the app starts, closes the start ad as a person would, and prints what
 * each screen shows. Not part of the test run: the README's start command runs it by name.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("[loading] " + text(main, R.id.progress_text));
		ActivityController<? extends Activity> next = follow();
		// The ad is only handled when one opened; otherwise the first started activity is taken to
		// be the theme screen.
		if (next.get() instanceof FullScreenAdActivity) {
			Activity ad = next.get();
			System.out.println("[start ad] " + text(ad, R.id.native_ad_title) + " | " + text(ad, R.id.native_ad_body)
					+ " | " + text(ad, R.id.native_ad_social_context) + " | " + text(ad, R.id.native_ad_call_to_action));
			ad.findViewById(R.id.cancel_ad).performClick();
			// After the cancel click the ad activity is taken down to destroyed, the way the
			// system ends a finished activity, and only then does the launcher wait for the next
			// start.
			next.pause().stop().destroy();
			System.out.println("[start ad] closed");
			next = follow();
		}
		Activity theme = next.get();
		System.out.println("[theme] " + theme.getClass().getSimpleName() + ": buttons " + text(theme, R.id.bt_open_theme) + " | "
				+ text(theme, R.id.bt_share_to_fb) + " | " + text(theme, R.id.bt_follow_our_fb) + " | " + text(theme, R.id.tv_more_theme));
		System.out.println("[theme] preview ad: " + text(theme, R.id.native_ad_title) + "; banner ad views: "
				+ ((ViewGroup) theme.findViewById(R.id.banner_ad)).getChildCount());
		GridView grid = theme.findViewById(R.id.hlv_recommend);
		// The activity's private placeholder drawable is read by reflection, so loaded images can
		// be told apart from it by identity.
		Drawable loading = ReflectionHelpers.getField(theme, "previewLoding");
		// Requires at least one adapter item, so an empty grid doesn't count as fully loaded;
		// idleUntil throws after 10 s if neither case happens.
		idleUntil(() -> loadedImages(grid, loading) == grid.getAdapter().getCount() && grid.getAdapter().getCount() > 0
				|| theme.findViewById(R.id.ll_load_failed).getVisibility() == View.VISIBLE);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.theme_view)).getDrawable()).getBitmap();
			// Masking with 0xFFFFFF drops the alpha byte, so an opaque pixel 0xFF3366CC prints as
			// #3366CC.
			System.out.printf("[theme] recommended %d: image %dx%d, colour #%06X%n", i, bitmap.getWidth(), bitmap.getHeight(),
					bitmap.getPixel(0, 0) & 0xFFFFFF);
		}
		if (theme.findViewById(R.id.ll_load_failed).getVisibility() == View.VISIBLE) {
			System.out.println("[theme] the recommended themes failed to load");
		}
	}

	/**
	 * Counts cells whose image is a BitmapDrawable other than the placeholder; only cells the
	 * GridView has created are visited, so the count is at most getChildCount.
	 */
	private static int loadedImages(GridView grid, Drawable loading) {
		int loaded = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable drawable = ((ImageView) grid.getChildAt(i).findViewById(R.id.theme_view)).getDrawable();
			if (drawable instanceof BitmapDrawable && drawable != loading) {
				loaded++;
			}
		}
		return loaded;
	}

	/**
	 * String.valueOf turns a null text into "null" instead of throwing.
	 */
	private static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
