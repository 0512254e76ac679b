package com.belbero.theme;

import android.app.Application;

import com.belbero.theme.statistic.LaunchStatistics;
import com.belbero.theme.statistic.Statistics;

public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the statistics calls below, so it is never null while they run.
		instance = this;
		// Each start of the app reports itself and resends the reports that failed before.
		LaunchStatistics.getInstance(this).statistics();
		Statistics.sendPreviousStatisticsToServer(this);
	}
}
