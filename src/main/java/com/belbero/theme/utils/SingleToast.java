package com.belbero.theme.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one toast on screen at a time: a new one cancels the one before it.
 */
public class SingleToast {

	private static Toast toast;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		// Uses the application context, so the static toast keeps no activity alive after it
		// closes.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
