package com.belbero.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.LruCache;
import android.view.View;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.bluewater.R;
import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.statistic.LaunchStatistics;
import com.facebook.ads.AdSettings;
import com.lidroid.xutils.BitmapUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against a local HTTP server on the port that the build's
 * theme.server setting names; each test sets the answers it needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** A request the server received: its path and its decoded form body. */
	public static class Request {
		public final String path;
		public final String body;

		Request(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	/**
	 * One server for the whole test JVM. It starts on first use and is never stopped, so later
	 * tests reuse the port.
	 */
	private static HttpServer server;
	/**
	 * Written on the server's thread and read on the test thread.
	 */
	protected static final List<Request> requests = new CopyOnWriteArrayList<>();
	/** Answers by path: status code and body. A path with none answers 404. */
	protected static final Map<String, Object[]> answers = new ConcurrentHashMap<>();

	@Before
	public void startServer() throws IOException {
		// Cleared before each test, so no test sees another test's requests or answers.
		requests.clear();
		answers.clear();
		if (server == null) {
			// Port 18090 on loopback must match url() below and the app's server setting. Backlog
			// 0 means the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				byte[] raw = readAll(exchange.getRequestBody());
				// The whole form body is URL-decoded, so "content=a%2Bb" is recorded as
				// "content=a+b", and a raw "+" becomes a space.
				requests.add(new Request(path, URLDecoder.decode(new String(raw, StandardCharsets.UTF_8), "UTF-8")));
				// A path with no answer gets 404 with an empty body.
				Object[] answer = answers.getOrDefault(path, new Object[] {404, new byte[0]});
				// An answer body is either a String, sent as UTF-8, or raw bytes.
				byte[] body = answer[1] instanceof String ? ((String) answer[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) answer[1];
				// -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
				// length.
				exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
				// Closing the response stream completes the exchange.
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}
	}

	/** The app keeps these singletons for the life of a process; each test starts a new app. */
	@After
	public void resetApp() {
		// These static fields are named as strings; setStaticField fails if the app renames them.
		ReflectionHelpers.setStaticField(KeyboardClickStatistics.class, "keyboardClickStatistics", null);
		ReflectionHelpers.setStaticField(LaunchStatistics.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(AdManager.class, "adManager", null);
		// Evicts cached bitmaps, so a later test can't show a preview without requesting it.
		ReflectionHelpers.<LruCache<?, ?>>getStaticField(BitmapUtils.class, "memoryCache").evictAll();
		// Facebook loads succeed again unless a test says otherwise.
		AdSettings.setLoadsFail(false);
		answers.clear();
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to the end of the stream; the caller closes it.
		in.transferTo(out);
		return out.toByteArray();
	}

	protected static String url(String path) {
		// Must match the host and port the server binds above.
		return "http://127.0.0.1:18090" + path;
	}

	protected static List<Request> requestsTo(String path) {
		// A snapshot of the matches in arrival order; later requests don't change it.
		List<Request> found = new CopyOnWriteArrayList<>();
		for (Request request : requests) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	/** Lets the main looper run, its clock in step with real time, until the condition holds (10 s at most). */
	protected static void idleUntil(BooleanSupplier condition) {
		// The 10 s limit is measured in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass advances the looper's clock 20 ms, and the real sleep below keeps it near
			// real time. This lets server answers and delayed posts move forward together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked after each idle, so even a condition that already holds costs one 20 ms
			// step.
			if (condition.getAsBoolean()) {
				return;
			}
			// Time runs out only after a failed check, so a condition met on the last pass still
			// returns.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets half a second of work (answers, callbacks) come in. */
	protected static void settle() {
		// Always takes about 500 ms, because the condition can't hold any sooner.
		long until = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > until);
	}

	/** Waits for the app to start an activity, and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the result is kept in the array
		// instead of being read twice.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start an activity, and creates that one as the system would. */
	protected static ActivityController<? extends Activity> follow() {
		Intent next = nextStarted();
		try {
			// Needs an explicit component. An implicit intent, such as a link, has none; use
			// nextStarted for those.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Built from the started intent, so the activity sees its extras.
			return Robolectric.buildActivity(type, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Closes a full-screen ad with its cancel control, as a person would. */
	protected static void closeAd(ActivityController<? extends Activity> ad) {
		ad.get().findViewById(R.id.cancel_ad).performClick();
		ad.pause().stop().destroy();
	}

	/** From the app's start to the theme screen, closing the start ad. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<ThemeActivity> launchToTheme() {
		// Expects the start ad as the first activity, and the unchecked cast assumes the theme
		// screen comes next.
		Robolectric.buildActivity(MainActivity.class).setup();
		closeAd(follow());
		return (ActivityController<ThemeActivity>) follow();
	}

	protected static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The app then finds the package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	protected static void setDefaultInputMethod(String packageName) {
		// Stored in component form, for example com.hitap.inputmethod/.Service.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, packageName + "/.Service");
	}

	/** The theme list the tests serve: the current theme 101, five others with a Play id and one without. */
	protected static void serveThemes() {
		StringBuilder data = new StringBuilder();
		for (int id = 101; id <= 107; id++) {
			// Theme 106 gets an empty Play id; every other id gets com.example.theme<id>, for
			// example com.example.theme105.
			String play = id == 106 ? "" : "com.example.theme" + id;
			// A comma before every entry but the first keeps the array valid JSON.
			data.append(id == 101 ? "" : ",").append("{\"id\":").append(id).append(",\"showName\":\"Theme ").append(id)
					.append("\",\"logoUrl\":\"").append(url("/logo/" + id + ".png")).append("\",\"previewUrl\":\"")
					.append(url("/img/" + id + ".png")).append("\",\"googlePlayUrl\":\"").append(play).append("\"}");
		}
		answers.put("/inputapi/theme/list", new Object[] {200, "{\"code\":\"0\",\"data\":[" + data + "]}"});
	}

	protected static void serveImages() throws IOException {
		// Every preview URL serves the same PNG from the app's resources.
		byte[] png = readAll(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.theme_preview));
		for (int id = 101; id <= 107; id++) {
			answers.put("/img/" + id + ".png", new Object[] {200, png});
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static File clickFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), DateUtils.getDate() + ".kc");
	}

	protected static String todaysClicks() throws IOException {
		// Throws if today's click file doesn't exist yet.
		return new String(Files.readAllBytes(clickFile().toPath()), StandardCharsets.UTF_8);
	}

	protected static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
