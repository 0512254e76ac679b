/*
 * Gathers static Android helpers: package and process lookups, input method checks, screen size
 * and density conversions, hashing, store navigation and launcher shortcuts. Several helpers
 * compare against the package names in MyConstants, and isApkDebugable supplies MyConstants.TEST.
 * Each method queries the system afresh through the given Context and keeps no state between
 * calls.
 */
package com.belbero.theme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belbero.theme.bluewater.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyUtils {
	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate; any failure is silently ignored, and
	 * then nothing is logged.
	 */
	public static void getKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				MyLogUtils.i("keyhash:"
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {

		}
	}

	public static boolean isSdcardAvailable() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);

	}

	/**
	 * Linear scan over every installed package, comparing names exactly.
	 */
	public static boolean checkIsInstalled(Context context,String packageName) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> infos = manager.getInstalledPackages(0);
		for (PackageInfo packageInfo : infos) {
			if (packageInfo.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static List<String> getHitapPackageNames(Context context){
		PackageManager manager = context.getPackageManager();
		List<String> hitapPackageNames = new ArrayList<String>();
		List<PackageInfo> infos = manager.getInstalledPackages(0);
		for (PackageInfo packageInfo : infos) {
			// A prefix match, so HITAP_INDIA_PACKAGE_NAME is collected along with
			// HITAP_PACKAGE_NAME itself.
			if (packageInfo.packageName.startsWith(MyConstants.HITAP_PACKAGE_NAME)) {
				hitapPackageNames.add(packageInfo.packageName);
			}
		}
		return hitapPackageNames;
	}

	public static boolean checkIsRunning(Context context,String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
			// Matches only a process whose name equals the package name; a process named with a
			// ":suffix" does not count.
			if (runningAppProcessInfo.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the portrait width in either orientation: a 1920x1080 landscape screen reports
	 * heightPixels, 1080, the same value widthPixels gives when the device is held upright.
	 */
	public static int getSysResolution(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
		int temp = 0;

		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			temp = disMetrics.heightPixels;
		} else {
			temp = disMetrics.widthPixels;
		}
		return temp;
	}

	/**
	 * Mirror of getSysWidth that returns the portrait height: on that landscape screen it reports
	 * widthPixels, 1920.
	 */
	public static int getSysHeight(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
		int temp = 0;

		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			temp = disMetrics.widthPixels;
		} else {
			temp = disMetrics.heightPixels;
		}
		return temp;
	}

	/**
	 * Gives the same result as getSysResolution.
	 */
	public static int getSysWidth(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
		int temp = 0;

		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			temp = disMetrics.heightPixels;
		} else {
			temp = disMetrics.widthPixels;
		}
		return temp;
	}

	public static String MD5(String msg) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed as that
			// charset encodes it.
			byte[] results = md.digest(msg.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte result : results) {
				// The mask gives 0 to 255, and single digits get a leading zero, so the result is
				// always 32 lowercase hex characters.
				String str = Integer.toHexString(0x00FF & result);
				if (str.length() == 1) {
					sb.append("0" + str);
				} else {
					sb.append(str);
				}
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}


	public static int getVersionCode(Context context,String packageName) {
		// Stays -1 when packageName is null or empty, or when the package is not installed.
		int versionCode = -1;
		try {
			if(!TextUtils.isEmpty(packageName)) {
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				versionCode = packInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static boolean checkIsActivate(Context context){
		List<InputMethodInfo> mInputMethodProperties = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.getEnabledInputMethodList();
		if(mInputMethodProperties != null) {
			for (InputMethodInfo inputMethodInfo : mInputMethodProperties) {
				// Exact match, so only HITAP_PACKAGE_NAME counts here, not the India variant.
				if (inputMethodInfo.getPackageName().equals(MyConstants.HITAP_PACKAGE_NAME)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean checkIsDefaultInputMethod(Context context){
		return checkIsDefaultInputMethod(context,MyConstants.HITAP_PACKAGE_NAME);
	}


	public static boolean checkIsDefaultInputMethod(Context context,String packageName){
		String currentInputMethod = Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// The setting holds an input method id of the form package/class; the part before the
		// first slash is the package compared below.
		String[] info = currentInputMethod.split("/");
		boolean result = false;
		if (info.length > 0) {
			String defaultInputMethodPackageName = info[0];
			if (defaultInputMethodPackageName.equals(packageName)) {
				result = true;
			}
		}
		return result;
	}

	public static String getDefaultInputMethod(Context context){
		String currentInputMethod = Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// Same package extraction as above, without the comparison.
		return currentInputMethod.split("/")[0];
	}

	public static String getCountryIso(Context context){
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String  country = telManager.getSimCountryIso();
		// Falls back to the default locale's country when no SIM country is available.
		if(TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		return country;
	}

	public static boolean goGoogleplay(Context context, String packageName) {
		// Acts only when the Play Store package is installed; otherwise it returns false and
		// starts nothing.
		if (MyUtils.checkIsInstalled(context, MyConstants.MARKET_PACKAGE_NAME)) {
			// A null or empty packageName opens this app's own store page.
			Uri uri = Uri.parse("market://details?id=" + (TextUtils.isEmpty(packageName) ? context.getPackageName()
					: packageName));
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.setPackage(MyConstants.MARKET_PACKAGE_NAME);
			// NEW_TASK lets the store start from a non-Activity Context such as the Application.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
			return true;
		}
		return false;
	}

	public static void createShortcut(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.logo);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		Intent doIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);
		// Asks the launcher not to add a second shortcut with the same name.
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent);
	}

	public static void delShortcut(Context context) {
		Intent delIntent = new Intent();
		// Sends the same name and launch intent that createShortcut sent.
		delIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
		Intent doIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);
		context.sendBroadcast(delIntent);
	}

	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info= context.getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit; any exception yields false.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		} catch (Exception e) {

		}
		return false;
	}

}
