/*
 * Tests both ad strategies under Robolectric. The Facebook-plus-Google manager falls back to
 * Google ads when Facebook loads fail, and the Facebook-only manager reports through AdManager
 * whether it showed an interstitial. Idling the main looper delivers the load and close callbacks.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdManager;
import com.belbero.theme.ad.LocalAdListener;
import com.belbero.theme.ad.PlacementId;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdFacadeTest extends AppTestBase {

	@Test
	public void googleFallbackShowsOnlyWithNetworkAndNoGoogleAdOnScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookAndGoogleAdManager manager = new FacebookAndGoogleAdManager(activity);
		List<String> closed = new ArrayList<>();
		manager.setLocalAdListener(new LocalAdListener() {
			public void onLocalAdLoadError(String adType) {
			}

			public void onLocalAdLoaded(String placementId) {
			}

			public void onGoogleAdOpened() {
			}

			public void onGoogleAdClosed(String placementId) {
				closed.add(placementId);
			}
		});
		Map<String, String> plan = new HashMap<>();
		plan.put(PlacementId.START_THEME_ID, ".NATIVE_AD");
		plan.put(PlacementId.USE_THEME_ID, ".NATIVE_AD");
		// Makes Facebook loads fail, so only the Google fallback can supply ads; resetApp in the
		// base class turns this off again.
		AdSettings.setLoadsFail(true);
		manager.loadAd(activity, plan);
		// Runs the queued callbacks, so the first round of Google ads is in place before the
		// second loadAd.
		shadowOf(Looper.getMainLooper()).idle();
		// Loaded again: Facebook is still loading while the Google ads from before are loaded.
		manager.loadAd(activity, plan);

		assertTrue(manager.showAd(activity, ".NATIVE_AD", PlacementId.START_THEME_ID, null, null));
		// While the start placement's Google ad is open, showing another placement must be
		// refused.
		assertFalse(manager.showAd(activity, ".NATIVE_AD", PlacementId.USE_THEME_ID, null, null));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the listener must have heard exactly one close, for the start placement.
		assertEquals(1, closed.size());
		assertEquals(PlacementId.START_THEME_ID, closed.get(0));

		// By now no Google ad is on screen, so this refusal comes from the missing network alone.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(manager.showAd(activity, ".NATIVE_AD", PlacementId.USE_THEME_ID, null, null));
	}

	/** The Facebook-only strategy reports through the facade whether it showed the ad. */
	@Test
	public void facebookStrategyReportsTheInterstitialItShows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookAdManager manager = new FacebookAdManager();
		AdManager.instance().setAdManagerStrategy(manager);
		// Nothing has been loaded yet, so the facade has to report false.
		assertFalse(AdManager.instance().showAd(activity, AdManager.INTERSTITIAL_AD, "exit", null, null));
		manager.loadInterstitialAd(activity, "exit", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the interstitial has loaded, the same call through the facade must report that it
		// showed.
		assertTrue(AdManager.instance().showAd(activity, AdManager.INTERSTITIAL_AD, "exit", null, null));
	}
}
