/*
 * Tests the theme screen reached through launchToTheme. This covers the theme list fetched from
 * the local server, cached and shown in a grid with previews, and the screen's banner, preview,
 * exit and back ads. It also covers opening the theme in the HITAP input method, recommended
 * themes, sharing and following on Facebook, and the broadcasts and events the screen raises. Each
 * test sets its server answers first, then launches, then waits with idleUntil for the
 * asynchronous loads.
 */
package com.belbero.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.bluewater.R;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.NetWorkerStateEvent;
import com.facebook.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ThemeScreenTest extends AppTestBase {

	/**
	 * Package name of the input method that receives themes; tests install it to pick which
	 * hand-over path the screen takes.
	 */
	private static final String HITAP = "com.hitap.inputmethod";
	/**
	 * Action of the intents sent to that input method, both to install a theme and to open its
	 * store.
	 */
	private static final String INSTALL = "com.funny.inputmethod.action.ThemeInstall";

	private static GridView grid(Activity theme) {
		return (GridView) view(theme, R.id.hlv_recommend);
	}

	/**
	 * A bitmap 300 pixels wide counts as a loaded preview, which is the width the test expects of
	 * the served image.
	 */
	private static int loadedPreviews(GridView grid) {
		int loaded = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable drawable = ((ImageView) grid.getChildAt(i).findViewById(R.id.theme_view)).getDrawable();
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 300) {
				loaded++;
			}
		}
		return loaded;
	}

	/** Taps "open theme" and closes the use-theme ad that it shows. */
	private static void openTheme(ThemeActivity theme) {
		view(theme, R.id.bt_open_theme).performClick();
		ActivityController<? extends Activity> ad = follow();
		assertEquals(".USE_THEME_ID", ad.get().getIntent().getBundleExtra("args").getString("placement"));
		closeAd(ad);
	}

	@Test
	public void themeListIsAskedForCachedAndShownWithPreviews() throws Exception {
		serveThemes();
		serveImages();
		ThemeActivity theme = launchToTheme().get();
		// Of the seven served themes, the grid must end up with four items, each with its preview
		// loaded.
		idleUntil(() -> loadedPreviews(grid(theme)) == 4);
		assertEquals(4, grid(theme).getAdapter().getCount());
		// The list request's body carries the screen width in pixels, such as width=1080.
		assertEquals("width=" + theme.getResources().getDisplayMetrics().widthPixels, requestsTo("/inputapi/theme/list").get(0).body);
		String cached = theme.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("previews_json", null);
		// The raw response body is cached as it came, under previews_json in the pref file.
		assertEquals(answers.get("/inputapi/theme/list")[1], cached);
		assertEquals(View.GONE, view(theme, R.id.ll_load_failed).getVisibility());
		ImageView preview = (ImageView) view(theme, R.id.iv_preview);
		assertNotNull(preview.getDrawable());
		// Expected preview size is the screen width less 10 dp on each side. At density 2 and
		// width 1080 that gives 1080 - 40 = 1040 wide and 1040 * 210 / 300 = 728 high.
		int margins = 2 * Math.round(10 * theme.getResources().getDisplayMetrics().density);
		assertEquals(theme.getResources().getDisplayMetrics().widthPixels - margins, preview.getLayoutParams().width);
		assertEquals(preview.getLayoutParams().width * 210 / 300, preview.getLayoutParams().height);
	}

	@Test
	public void emptyListWithoutCacheShowsLoadFailed() {
		// An empty 200 answer with nothing cached must show the failure panel and the load-failed
		// toast.
		answers.put("/inputapi/theme/list", new Object[] {200, ""});
		ThemeActivity theme = launchToTheme().get();
		idleUntil(() -> view(theme, R.id.ll_load_failed).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.load_preview_failed), lastToast());
	}

	@Test
	public void malformedListKeepsTheCachedGrid() {
		serveThemes();
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putString("previews_json", (String) answers.get("/inputapi/theme/list")[1]).commit();
		answers.put("/inputapi/theme/list", new Object[] {200, "{\"data\":[{"});
		ThemeActivity theme = launchToTheme().get();
		idleUntil(() -> requestsTo("/inputapi/theme/list").size() == 1);
		// Waiting for the one request and then settling gives the parse time to fail before the
		// count is checked; the four cached items must remain.
		settle();
		assertEquals(4, grid(theme).getAdapter().getCount());
	}

	@Test
	public void failedPreviewShowsLoadFailedUnlessOneLoadedBefore() {
		serveThemes();
		ThemeActivity theme = launchToTheme().get();
		// No images are served, so preview loads get 404 and the failure panel appears.
		idleUntil(() -> view(theme, R.id.ll_load_failed).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.load_preview_failed), lastToast());

		// Calling resetApp by hand starts a second app within the same test; it clears the answers
		// too, so the list is served again.
		resetApp();
		serveThemes();
		// With lastLoaded set, a failed preview must not show the failure panel.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("lastLoaded", true).commit();
		// Counts image requests so far, so the wait below detects a new one from the second
		// launch.
		int before = requestsTo("/img/102.png").size();
		ThemeActivity again = launchToTheme().get();
		idleUntil(() -> requestsTo("/img/102.png").size() > before);
		settle();
		assertEquals(View.GONE, view(again, R.id.ll_load_failed).getVisibility());
	}

	@Test
	public void themeScreenShowsBannerAndPreviewAds() {
		ThemeActivity theme = launchToTheme().get();
		// The banner container must hold a Facebook AdView, and the preview ad unit must be
		// visible.
		assertTrue(((ViewGroup) view(theme, R.id.banner_ad)).getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, view(theme, R.id.ad_unit).getVisibility());
		assertTrue(((TextView) view(theme, R.id.native_ad_title)).getText().toString().endsWith("_000000000000006"));
	}

	@Test
	public void recommendedThemeOpensPlayStoreElseToasts() {
		serveThemes();
		ThemeActivity theme = launchToTheme().get();
		idleUntil(() -> grid(theme).getAdapter().getCount() == 4);
		// Position 3 is the fourth item; without the Play store package installed, the tap only
		// toasts.
		grid(theme).performItemClick(null, 3, 3);
		assertEquals(string(R.string.no_googleplay), lastToast());

		// Once the store package is installed, the same tap opens a market link aimed at that
		// package.
		install("com.android.vending");
		grid(theme).performItemClick(null, 3, 3);
		Intent market = nextStarted();
		assertEquals("market://details?id=com.example.theme105", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
	}

	@Test
	public void openThemeShowsUseAdThenHandsThemeToHitap() throws Exception {
		install(HITAP);
		setDefaultInputMethod(HITAP);
		// Mounted external storage is needed for the theme and preview files to be extracted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ThemeActivity theme = launchToTheme().get();
		openTheme(theme);
		Intent install = nextStarted();
		assertEquals(INSTALL, install.getAction());
		// theme_key joins the id, name, preview path, theme path, package and logo link with "::"
		// between them.
		assertEquals("101::Blue Water::" + MyConstants.EXTRACT_PREVIEW_PATH + "::" + MyConstants.EXTRACT_THEME_PATH
				+ "::com.belbero.theme.bluewater::http://res.keyboard.example/img/logo.png", install.getStringExtra("theme_key"));
		assertEquals(string(R.string.hitap_input_placement_id), install.getStringExtra("placementId"));
		// The extracted theme file must equal the theme.mobi asset byte for byte, and a type-32
		// click must be recorded.
		assertArrayEquals(readAll(theme.getAssets().open("theme.mobi")), Files.readAllBytes(new File(MyConstants.EXTRACT_THEME_PATH).toPath()));
		assertTrue(new File(MyConstants.EXTRACT_PREVIEW_PATH).length() > 0);
		assertTrue(todaysClicks().contains("\"type\":32"));
	}

	@Test
	public void openThemeWithoutSdCardToasts() {
		install(HITAP);
		ThemeActivity theme = launchToTheme().get();
		// Storage is left unmounted here, so opening only toasts no_sdcard and no dialog is shown.
		openTheme(theme);
		idleUntil(() -> string(R.string.no_sdcard).equals(lastToast()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedThemeCopyToasts() throws Exception {
		install(HITAP);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(MyConstants.EXTRACT_DIR);
		// Clears anything already at the extraction path, because createNewFile returns false when
		// something exists there.
		deleteAll(dir);
		dir.getParentFile().mkdirs();
		// A plain file occupies the extraction directory's path, so extraction fails; finally
		// removes it for later tests.
		assertTrue(dir.createNewFile());
		try {
			ThemeActivity theme = launchToTheme().get();
			openTheme(theme);
			idleUntil(() -> "Extract failed , try again!".equals(lastToast()));
		} finally {
			dir.delete();
		}
	}

	/**
	 * Deletes children first because File.delete removes only empty directories.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	@Test
	public void moreThemesGoesToHitapStoreElseOffersDownload() {
		ThemeActivity theme = launchToTheme().get();
		view(theme, R.id.tv_more_theme).performClick();
		// Without the HITAP package the tap shows a download dialog, which later starts an
		// activity that nextStarted consumes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		nextStarted();

		// With the package installed, the same tap sends the install action with goWhere set to
		// open its theme store.
		install(HITAP);
		view(theme, R.id.tv_more_theme).performClick();
		Intent intent = nextStarted();
		assertEquals(INSTALL, intent.getAction());
		assertEquals("justGoThemeStore", intent.getStringExtra("goWhere"));
	}

	@Test
	public void downloadDialogOpensTrackerAfterTwoSecondsAndCloses() {
		ThemeActivity theme = launchToTheme().get();
		view(theme, R.id.tv_more_theme).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back leaves the dialog showing; it closes itself once it has opened the tracker link,
		// which the test name puts at two seconds.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertEquals("https://app.adjust.com/" + string(R.string.hitap_adjust_tracker_code), nextStarted().getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void inIndiaWithoutHitapTheIndicTrackerIsOpened() {
		// A SIM country of "in" switches the link to the India tracker code.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
		ThemeActivity theme = launchToTheme().get();
		view(theme, R.id.tv_more_theme).performClick();
		assertEquals("https://app.adjust.com/" + string(R.string.hitap_india_adjust_tracker_code), nextStarted().getDataString());
	}

	@Test
	public void shareSendsThemeLinkToFacebook() {
		serveThemes();
		install("com.facebook.katana");
		ThemeActivity theme = launchToTheme().get();
		idleUntil(() -> grid(theme).getAdapter().getCount() == 4);
		view(theme, R.id.bt_share_to_fb).performClick();
		Intent share = nextStarted();
		assertEquals("com.facebook.katana", share.getPackage());
		// The share intent targets the Facebook app and carries the theme name, the description, a
		// Play link built from theme 101's Play id, and the logo as image_url.
		assertEquals("Blue Water", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(string(R.string.share_to_fb_description), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.theme101", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(url("/logo/101.png"), share.getStringExtra("image_url"));
	}

	@Test
	public void shareWithoutALogoSendsTheLinkAlone() {
		serveThemes();
		String list = (String) answers.get("/inputapi/theme/list")[1];
		// Removes theme 101's logoUrl field from the served JSON; the share must still carry the
		// Play link.
		answers.put("/inputapi/theme/list", new Object[] {200, list.replace("\"logoUrl\":\"" + url("/logo/101.png") + "\",", "")});
		install("com.facebook.katana");
		ThemeActivity theme = launchToTheme().get();
		idleUntil(() -> grid(theme).getAdapter().getCount() == 4);
		view(theme, R.id.bt_share_to_fb).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.theme101", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareNeedsFacebookAndACurrentTheme() {
		ThemeActivity theme = launchToTheme().get();
		// Without the Facebook app the tap toasts no_fb; with the app installed but no list served
		// there is no current theme, so sharing fails.
		view(theme, R.id.bt_share_to_fb).performClick();
		assertEquals(string(R.string.no_fb), lastToast());
		install("com.facebook.katana");
		view(theme, R.id.bt_share_to_fb).performClick();
		assertEquals(string(R.string.share_failed), lastToast());
	}

	@Test
	public void followUsOpensFacebookPageElseToasts() {
		ThemeActivity theme = launchToTheme().get();
		view(theme, R.id.bt_follow_our_fb).performClick();
		assertEquals(string(R.string.no_fb), lastToast());
		install("com.facebook.katana");
		view(theme, R.id.bt_follow_our_fb).performClick();
		assertTrue(nextStarted().getDataString().startsWith("fb://page/"));
	}

	@Test
	public void backShowsExitAdAndLeavesOnSecondPress() throws Exception {
		ThemeActivity theme = launchToTheme().get();
		// The first back shows the exit dialog with its native ad, toasts press_back_again,
		// records a type-33 click and keeps the screen open; the second back finishes it.
		back(theme);
		// The dialog fragment can appear after the key events return, so the test waits for its
		// tag.
		idleUntil(() -> theme.getFragmentManager().findFragmentByTag("KeyboardGridView") != null);
		Dialog exit = ((DialogFragment) theme.getFragmentManager().findFragmentByTag("KeyboardGridView")).getDialog();
		assertTrue(((TextView) exit.findViewById(R.id.native_ad_title)).getText().toString().endsWith("_000000000000004"));
		assertEquals(string(R.string.press_back_again), lastToast());
		assertFalse(theme.isFinishing());
		assertTrue(todaysClicks().contains("\"type\":33"));
		back(theme);
		assertTrue(theme.isFinishing());
	}

	/**
	 * Sends both down and up, as a real key press does, so the screen reacts whichever of the two
	 * it handles.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void comingBackShowsBackAdUnlessReturningFromOne() {
		ActivityController<ThemeActivity> theme = launchToTheme();
		// A stop and restart, as when the user leaves and comes back, must open the back ad.
		theme.pause().stop().restart().start().resume();
		ActivityController<? extends Activity> ad = follow();
		assertTrue(ad.get() instanceof FullScreenAdActivity);
		assertEquals(".BACK_THEME_ID", ad.get().getIntent().getBundleExtra("args").getString("placement"));
		// The theme screen is paused and stopped while the ad closes, then brought back; this
		// return from an ad must start nothing more.
		theme.pause().stop();
		closeAd(ad);
		theme.restart().start().resume();
		settle();
		assertNull(shadowOf(theme.get()).getNextStartedActivity());
	}

	@Test
	public void leavingAsksToEnableHitapOnlyWhenItIsNotTheDefault() {
		install(HITAP);
		// HITAP is installed but another keyboard is the default, so leaving must broadcast the
		// notification service action.
		setDefaultInputMethod("com.android.inputmethod.latin");
		launchToTheme().pause().stop().destroy();
		assertTrue(broadcasts().contains("com.funny.inputmethod.service.NotificationService"));

		resetApp();
		// Drops the first half's broadcasts, so only the second launch's broadcasts are checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		install(HITAP + ".indic");
		// With the .indic variant as the default keyboard, leaving must not send that broadcast.
		setDefaultInputMethod(HITAP + ".indic");
		launchToTheme().pause().stop().destroy();
		assertFalse(broadcasts().contains("com.funny.inputmethod.service.NotificationService"));
	}

	private static List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	/**
	 * Collects posted network events; its subscriber method is public, as EventBus requires.
	 */
	public static class Subscriber {
		final List<NetWorkerStateEvent> events = new ArrayList<>();

		@Subscribe
		public void onEvent(NetWorkerStateEvent event) {
			events.add(event);
		}
	}

	@Test
	public void connectivityChangeIsPostedToTheThemeScreen() {
		ThemeActivity theme = launchToTheme().get();
		assertTrue(EventBus.getDefault().isRegistered(theme));
		Subscriber subscriber = new Subscriber();
		EventBus.getDefault().register(subscriber);
		try {
			// One connectivity broadcast must produce one event whose mobile and wifi flags match
			// the ConnectivityManager's current state.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idleUntil(() -> subscriber.events.size() == 1);
			ConnectivityManager manager = (ConnectivityManager) theme.getSystemService(Context.CONNECTIVITY_SERVICE);
			assertEquals(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected(), subscriber.events.get(0).getMobileState());
			assertEquals(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(), subscriber.events.get(0).getWifiState());
		} finally {
			// Unregisters in finally, so the default bus doesn't keep this subscriber into later
			// tests.
			EventBus.getDefault().unregister(subscriber);
		}
	}
}
