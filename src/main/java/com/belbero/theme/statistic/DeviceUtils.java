package com.belbero.theme.statistic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * Ads are loaded only on ARM devices; set by setIsARM from the device's ABIs.
	 */
	public static boolean isARM = false;

	public static void setIsARM() {
		// Reset first, so a repeat call reflects only the current ABIs.
		isARM = false;
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("arm")) {
				isARM = true;
			}
		}
	}

	/**
	 * The terminal id: a name-based UUID of the device's Android id, such as
	 * "74644e68-0812-385f-befb-2d70cd613062".
	 */
	public static String getUniqueIdentification(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			// The Android id can be null; the serial stands in for it then.
			androidId = Build.SERIAL;
		}
		// getBytes uses the platform charset. The same id always gives the same name-based (MD5)
		// UUID.
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
