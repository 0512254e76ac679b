/*
 * Tests click and launch statistics against the local server. Click counts go into a file per day;
 * earlier days are uploaded AES-encrypted and deleted once the server answers 200. A launch report
 * that fails to send is saved to an sta-N.launch file and resent at a later start. KEY has to
 * match the key the app encrypts with, or decrypt fails.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.utils.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StatisticsTest extends AppTestBase {

	private static final String CLICKS = "/logcollect/behavior/pvuvs/theme";
	private static final String LAUNCH = "/logcollect/behavior/theme/packuse";
	private static final String KEY = "YOUR_AES_KEY_16B";
	private static final String OLD_DAY = "{\"themeId\":\"101\",\"pvs\":[{\"type\":31,\"pv\":3}],\"statDate\":\"2020-01-01\"}";

	/**
	 * Writes a click file for a past day, named <day>.kc like the app's own daily files, so the
	 * next start finds it and uploads it.
	 */
	private static File oldDay() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2020-01-01.kc");
		Files.write(file.toPath(), OLD_DAY.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String decrypt(Request request) throws Exception {
		// Bodies are form-encoded as content=<ciphertext>; the base class's server has already
		// URL-decoded them.
		return AESUtils.decrypt(request.body.substring("content=".length()), KEY);
	}

	@Test
	public void eachLaunchCountsItsClickInTodaysFile() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Two launches on the same day add to one entry, so pv becomes 2 and no second item
		// appears.
		Robolectric.buildActivity(MainActivity.class).setup();
		JSONObject day = new JSONObject(todaysClicks());
		JSONArray pvs = day.getJSONArray("pvs");
		assertEquals(1, pvs.length());
		assertEquals(31, pvs.getJSONObject(0).getInt("type"));
		assertEquals(2, pvs.getJSONObject(0).getInt("pv"));
		assertEquals("101", day.getString("themeId"));
		assertEquals(DeviceUtils.getUniqueIdentification(RuntimeEnvironment.getApplication()), day.getString("terminalId"));
	}

	@Test
	public void earlierDaysAreSentEncryptedAndDeletedOnceAccepted() throws Exception {
		File old = oldDay();
		answers.put(CLICKS, new Object[] {200, ""});
		Robolectric.buildActivity(MainActivity.class).setup();
		// Deleting the old file marks the upload as accepted; settle then gives any second request
		// time to arrive, so the count of one means something.
		idleUntil(() -> !old.exists());
		settle();
		assertEquals(1, requestsTo(CLICKS).size());
		assertEquals(OLD_DAY, decrypt(requestsTo(CLICKS).get(0)));
		// Today's file must still exist after the upload.
		assertTrue(clickFile().exists());
	}

	@Test
	public void failedUploadKeepsTheDayUntilALaterLaunchSucceeds() throws Exception {
		File old = oldDay();
		// A 500 answer must leave the old day's file in place.
		answers.put(CLICKS, new Object[] {500, ""});
		Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> requestsTo(CLICKS).size() == 1);
		settle();
		assertTrue(old.exists());

		// A later launch, with the server now accepting, uploads the kept day and deletes it.
		answers.put(CLICKS, new Object[] {200, ""});
		Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> !old.exists());
	}

	private static File[] launchFiles() {
		// Saved launch reports are named sta-<digits>.launch, for example sta-3.launch.
		return RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.matches("sta-\\d+\\.launch"));
	}

	@Test
	public void failedLaunchReportIsSavedAndSentAgainAtALaterStart() throws Exception {
		// The report of this start went to a server that doesn't take it.
		idleUntil(() -> launchFiles().length == 1);
		// The saved file is in Properties format; statistics_content holds the encrypted report.
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(launchFiles()[0])) {
			saved.load(in);
		}
		String content = saved.getProperty("statistics_content");
		JSONObject report = new JSONObject(AESUtils.decrypt(content, KEY));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(DeviceUtils.getUniqueIdentification(app), report.getString("terminalId"));
		assertEquals(101, report.getInt("themeId"));

		answers.put(LAUNCH, new Object[] {200, ""});
		((MyApplication) app).onCreate();
		idleUntil(() -> launchFiles().length == 0);
		settle();
		boolean resent = false;
		for (Request request : requestsTo(LAUNCH)) {
			// The resent body must equal the saved ciphertext, so the report is sent as it was
			// stored.
			resent |= request.body.equals("content=" + content);
		}
		assertTrue(resent);
		assertEquals(0, launchFiles().length);
	}
}
