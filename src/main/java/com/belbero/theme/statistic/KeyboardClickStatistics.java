/*
 * Counts keyboard and settings click events per type in one JSON file per GMT day, named by that
 * day's date with a .kc extension, and uploads earlier days' files through the parent's retry
 * path. addClickStatistics reads, increments and rewrites today's file. getStatisticsFiles leaves
 * today's file out so it can keep growing, and getStatisticsContent sends each earlier file's
 * whole text encrypted. uploadStatistics posts nothing here because getData returns null. A single
 * shared instance is created lazily.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.bluewater.R;
import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardClickStatistics extends AbstractStatistics {
	
	/**
	 * Supplies the terminal id and the theme id resource when a new day's file is created;
	 * setContext can replace it, while file paths come from the parent's mContext.
	 */
	private Context context;
	
	private static KeyboardClickStatistics keyboardClickStatistics;
	
	// ----------------------------------------------- 统计点的常量定义 --------------------------------------------------	
	public static final int KeyboardEmoji = 1;
	public static final int KeyboardManga = 2;
	public static final int KeyboardWordEmoji = 3;
	public static final int KeyboardLocalTheme = 4;
	public static final int KeyboardDiyTheme = 5;
	public static final int KeyboardNetTheme = 6;
	public static final int KeyboardNetMoreTheme = 7;
	public static final int KeyboardSound = 8;
	public static final int KeyboardMoreSound = 9;
	public static final int KeyboardSetting = 10;
	public static final int KeyboardSettingEmoji = 11;
	public static final int KeyboardSettingAdjust = 12;
	public static final int KeyboardSettingLanList = 13;
	public static final int KeyboardSettingPro = 14;
	public static final int KeyboardSettingText = 15;
	public static final int KeyboardSettingMore = 16;

	public static final int setting = 17;
	public static final int settingLan = 18;
	public static final int settingLocalTheme = 19;
	public static final int settingDiyTheme = 20;
	public static final int settingNetTheme = 21;
	public static final int settingNetThemeBanner = 22;
	public static final int settingSound = 23;
	public static final int settingFunction = 24;
	public static final int settingKeyboardSetting = 25;
	public static final int settingAddrList = 26;
	public static final int settingRefresh = 27;
	public static final int settingComment = 28;
	public static final int settingFacebook = 29;
	public static final int settingBack = 30;
	public static final int themeIcon = 31;
	public static final int themeUsed = 32;
	public static final int themeBack = 33;
	public static final int reviewTheme = 34;
	
	public static final String TYPE = "type";
	public static final String THEME_ID = "themeId";
	public static final String TERMINALID = "terminalId";
	public static final String STAT_DATE = "statDate";
	
	public static final String PVS = "pvs";
	public static final String PV = "pv";
	
	public static final String STATISTICS_OBJECT = "STATISTICS_OBJECT";

	/**
	 * Creates the instance on the first call with the given context and the theme URL; later calls
	 * return that instance and ignore their argument.
	 */
	public static KeyboardClickStatistics instance(Context context) {
		if (keyboardClickStatistics == null) {
			keyboardClickStatistics = new KeyboardClickStatistics(context, MyConstants.THEME_URL);
		}
		return keyboardClickStatistics;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected String getStatisticsContent(File file) {
		try {
			// Reads the whole file and encrypts its text, so the server receives the JSON written
			// by addClickStatistics; any failure returns null.
			return AESUtils.encrypt(FileOperator.readFileToString(file), "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 这里表示会去掉当天的统计数据，只把之前的统计数据上传，当天的新的数据进行保存
	 */
	@Override
	protected String[] getStatisticsFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Leaves out today's file, whose counts are still changing, so only finished days
				// are sent.
				return !name.equals(DateUtils.getDate()+".kc") && name.endsWith(".kc");
			}

		};
		return filesDir.list(filter);
	}
	
	@Override
	protected String getStatisticsExtension() {
		// This class's file filter matches .kc directly and does not call this method.
		return null;
	}

	private KeyboardClickStatistics(Context ctx, String url) {
		super(ctx, url);
		context = ctx;
	}

	@Override
	protected String getData() {
		return null;
	}

	public void addClickStatistics(int type){
		File dir = mContext.getFilesDir();
		// Today's file is named by the current GMT date, so the first click after GMT midnight
		// starts a new file.
		File source = new File(dir, DateUtils.getDate()+".kc");
		if (source.exists()) {
			try {
				String content = FileOperator.readFileToString(source);
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsonArray = jsonObject.getJSONArray(PVS);
				// For example, with pvs holding {type:1,pv:3}, type 1 makes pv 4 and the loop
				// breaks. Type 5 runs i up to 1, which equals the length, so {type:5,pv:1} is
				// appended.
				if (jsonArray != null) {
					int i = 0;
					for (; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						int mType = object.getInt(TYPE);
						if (mType == type) {
							object.put(PV, object.getInt(PV) + 1);
							break;
						}
					}
					if (i == jsonArray.length()) {
						JSONObject item = new JSONObject();
						try {
							item.put(TYPE, type);
							item.put(PV, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArray.put(item);
					}
				}
				// Reached only if the file's text parsed as JSON with a pvs array; a JSONException
				// skips this write and leaves the file as it was.
				FileOperator.writeStringToFile(jsonObject.toString(), source.getAbsolutePath());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A new day's file starts with theme id, terminal id and date fields, plus one entry
			// for this click.
			String terminalId = DeviceUtils.getUniqueIdentification(context);
			JSONObject jsonContentObject = new JSONObject();
			JSONObject jsonItemObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			try {
				// putOpt skips a null value, so a missing terminal id leaves that key out.
				jsonContentObject.putOpt(THEME_ID, context.getString(R.string.theme_id));
				jsonContentObject.putOpt(TERMINALID, terminalId);
				jsonContentObject.putOpt(STAT_DATE, DateUtils.getDate());
				jsonItemObject.put(TYPE, type);
				jsonItemObject.put(PV, 1);
				jsonArray.put(jsonItemObject);
				jsonContentObject.put(PVS, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FileOperator.writeStringToFile(jsonContentObject.toString(), source.getAbsolutePath());
		}

	}
}
