/*
 * Builds an encrypted launch report holding the terminal id and the current theme id, and posts it
 * through the parent. If the post fails, the parent stores the report in a .launch file.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LaunchStatistics extends AbstractStatistics {
	
	private static LaunchStatistics INSTANCE;
	
	/**
	 * Lazily creates one shared instance; only the context from the first call is kept.
	 */
	public static LaunchStatistics getInstance(Context ctx) {
		if(INSTANCE == null) {
			INSTANCE = new LaunchStatistics(ctx, MyConstants.FUNCTION_USED_URL);
		}
		return INSTANCE;
	}
	
	public LaunchStatistics(Context ctx, String url) {
		super(ctx, url);
	}

	@Override
	protected String getData() {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("terminalId", DeviceUtils.getUniqueIdentification(mContext));
        map.put("themeId", MyConstants.CURRENT_THEME_ID);
        JSONObject originalParams = new JSONObject(map);
        System.out.println(originalParams.toString());
        String encrytString = null;
        try {
			// If encryption fails, null is returned and uploadStatistics then sends nothing.
			encrytString = AESUtils.encrypt(originalParams.toString(), "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return encrytString;
	}

	@Override
	protected String getStatisticsExtension() {
		return ".launch";
	}
	
	public void statistics() {
		uploadStatistics();
	}
}
