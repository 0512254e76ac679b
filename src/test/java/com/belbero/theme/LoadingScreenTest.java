/*
 * Tests the loading screen and the full-screen ad activity it opens: the click record written at
 * start, the start ad and its placement, the hand-over to the theme screen, the timing when no ad
 * can load, and how the ad activity reports display and dismissal. Each test builds MainActivity
 * fresh. follow and nextStarted then wait on the main looper for the activity the app starts next.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdManager;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.bluewater.R;
import com.facebook.ads.AdSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class LoadingScreenTest extends AppTestBase {

	@Test
	public void loadingRecordsClickAndShowsStartAd() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Building MainActivity alone must already have written today's click file.
		JSONObject clicks = new JSONObject(todaysClicks());
		assertEquals(31, clicks.getJSONArray("pvs").getJSONObject(0).getInt("type"));
		// Back must be consumed during loading rather than passed on.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		Activity ad = follow().get();
		assertTrue(ad instanceof FullScreenAdActivity);
		assertEquals(".START_THEME_ID", ad.getIntent().getBundleExtra("args").getString("placement"));
		// The progress label ends in a percent sign, such as "42%".
		assertTrue(((TextView) view(main, R.id.progress_text)).getText().toString().endsWith("%"));
	}

	@Test
	public void closingStartAdOpensThemeScreenWithoutBackAd() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		closeAd(follow());
		Intent theme = nextStarted();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		// The adBack extra is true, which the test name ties to no back ad being shown on this
		// arrival; MainActivity must also be finishing by now.
		assertTrue(theme.getBooleanExtra("adBack", false));
		assertTrue(main.isFinishing());
	}

	/** Job 1 where no ad can load: no network and not ARM; the bar fills over about 1 s. */
	@Test
	public void withoutNetworkOrArmLoadingEndsOnThemeScreenAfterOneSecond() {
		String[] abis = Build.SUPPORTED_ABIS;
		// With x86_64 as the only ABI, setIsARM finds no "arm" prefix and leaves isARM false. The
		// real array is restored in finally because Build's static fields outlive the test.
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
		try {
			Context app = RuntimeEnvironment.getApplication();
			// A null active network makes isNetworkConnected return false, so no ad load can
			// succeed.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			long start = System.currentTimeMillis();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
			long took = System.currentTimeMillis() - start;
			// The lower bound is the roughly 1 s fill less 100 ms of slack; the upper bound leaves
			// room for nextStarted's real-time polling.
			assertTrue("took " + took, took >= 900 && took < 4000);
			// More than half of the bar must be filled by the time the theme screen starts.
			assertTrue(((SeekBar) view(main, R.id.loading_progress)).getProgress() > 50);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
		}
	}

	/** Facebook failing: the start placement's Google interstitial loads at once and is shown. */
	@Test
	public void failedFacebookLoadsShowGoogleStartInterstitial() {
		AdSettings.setLoadsFail(true);
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = nextStarted();
		// Under 5 s shows that the interstitial came from the immediate Google load, not from the
		// one scheduled 5 s later.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("adBack", false));
	}

	/** A Facebook success cancels the Google load scheduled 5 s later. */
	@Test
	public void facebookSuccessCancelsScheduledGoogleLoads() {
		Robolectric.buildActivity(MainActivity.class).setup();
		follow();
		// Six seconds of looper time pass the 5 s mark, so a Google load still scheduled would
		// have run and filled the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The static map is read by reflection; an empty map means no Google interstitial was
		// loaded.
		Map<?, ?> google = ReflectionHelpers.getStaticField(FacebookAndGoogleAdManager.class, "localGoogleInterstitialAdMap");
		assertTrue(google.isEmpty());
	}

	@Test
	public void fullScreenAdShowsItsPlacementAndATapIsNoDismissal() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<? extends Activity> controller = follow();
		Activity ad = controller.get();
		for (int id : new int[] {R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_social_context, R.id.native_ad_call_to_action}) {
			// All four text views must contain the same suffix, so they were filled from one ad.
			assertTrue(((TextView) view(ad, id)).getText().toString().contains("_000000000000001"));
		}
		View unit = ((ViewGroup) view(ad, R.id.native_ad_container)).getChildAt(0);
		// Tapping the ad unit and then pausing, as happens when a click leaves the screen, must
		// not start any activity.
		unit.performClick();
		controller.pause();
		settle();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The listener hears of the shown placement, and of one dismissal after leaving and coming back. */
	@Test
	public void fullScreenAdReportsItsArgumentsAndOneDismissal() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Only the start ad's intent is captured, so the test can build the ad activity itself
		// after installing its own listener.
		Intent start = nextStarted();
		List<String> reports = new ArrayList<>();
		AdManager.instance().setNativeAdListener(new NativeAdListener() {
			public void onNativeAdDisplayed(Bundle bundle) {
				reports.add("displayed " + bundle.getString("placement"));
			}

			public void onNativeAdDismissed(String placementId) {
				reports.add("dismissed " + placementId);
			}
		});
		ActivityController<FullScreenAdActivity> ad = Robolectric.buildActivity(FullScreenAdActivity.class, start).setup();
		// A full leave-and-return cycle must report nothing; the cancel click alone reports one
		// dismissal.
		ad.pause().stop().restart().start().resume();
		closeAd(ad);
		assertEquals(Arrays.asList("displayed .START_THEME_ID", "dismissed .START_THEME_ID"), reports);
	}

	@Test
	public void fullScreenAdWithoutArgsOrAdCloses() {
		Robolectric.buildActivity(MainActivity.class).setup();
		follow();
		// Without the args extra the ad activity finishes at once.
		assertTrue(Robolectric.buildActivity(FullScreenAdActivity.class).setup().get().isFinishing());
		Intent noAd = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class);
		Bundle args = new Bundle();
		// A placement that has no loaded ad also makes the activity finish at once.
		args.putString("placement", ".NO_SUCH_ID");
		noAd.putExtra("args", args);
		assertTrue(Robolectric.buildActivity(FullScreenAdActivity.class, noAd).setup().get().isFinishing());
	}
}
