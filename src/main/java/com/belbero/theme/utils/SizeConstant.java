/*
 * Scales design pixel sizes to the current screen through a lazily created singleton. init stores
 * the screen size and two ratios measured against a 1080x1920 portrait or 1920x1080 landscape
 * design, and getDimension and getDimensionH multiply by those ratios. The ratios are recomputed
 * only in onConfigurationChanged, so they stay stale after a rotation until it is called.
 */
package com.belbero.theme.utils;

import android.content.Context;
import android.content.res.Configuration;

public class SizeConstant {
	/**
	 * Sizes in reference-screen pixels; getDimension and getDimensionH scale them.
	 */
	public static final int expression_icon_width = 190;
	public static final int expression_icon_height = 130;
	public static final int expression_item_height = 150;
	public static final int expression_delete_icon_width = 130;
	public static final int preview_width = 1000;
	public static final int preview_height = 700;
	public static final int button_width = 400;
	public static final int button_height = 150;
	public static final int dialog_width = 900;
	public static final int dot_width = 12;
	public static final int distance_key_select = 10;
	private int mScreenWidth;
	private int mScreenHeight;
	private float mRatio;
	private float mRatioH;
	private int porWidth;

	private static SizeConstant mInstance;

	/**
	 * The first Context creates the instance; later calls ignore their argument.
	 */
	public static SizeConstant instance(Context context) {
		if (mInstance == null) {
			mInstance = new SizeConstant(context);
		}
		return mInstance;
	}

	private SizeConstant(Context context) {
		init(context);
	}

	public void onConfigurationChanged(Context context) {
		init(context);
	}

	private void init(Context context) {
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRatio = mScreenWidth * 1f / 1920f;
			mRatioH = mScreenHeight * 1f / 1080f;
			// porWidth is the short side in either orientation, the screen width when the device
			// is upright.
			porWidth = mScreenHeight;
		}else {
			mRatio = mScreenWidth * 1f / 1080f;
			mRatioH = mScreenHeight * 1f / 1920f;
			porWidth = mScreenWidth;
		}
	}

	public int getDimension(int dimension) {
		// Truncates: button_width 400 on a 720-pixel-wide portrait screen gives a ratio of 0.667
		// and 266 pixels.
		return (int) (dimension * mRatio);
	}

	public int getDimensionH(int dimension) {
		return (int) (dimension * mRatioH);
	}

	public int getPorWidth() {
		return porWidth;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public float getRatioH() {
		return mRatioH;
	}

	public float getRatio() {
		return mRatio;
	}
}
