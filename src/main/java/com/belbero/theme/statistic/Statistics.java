/*
 * Static entry points: onResume does nothing, and sendPreviousStatisticsToServer retries stored
 * launch reports through the LaunchStatistics singleton.
 */
package com.belbero.theme.statistic;

import android.content.Context;

public class Statistics {
	
	public static void onResume() {
	}
	
	public static void sendPreviousStatisticsToServer(Context ctx) {
		LaunchStatistics.getInstance(ctx).sendPreviousStatisticsToServer();
	}
}
