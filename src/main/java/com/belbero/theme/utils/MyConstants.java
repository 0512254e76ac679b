/*
 * Holds the app's fixed keys, action names and package names, and builds its server URLs and
 * extraction paths once, when the class loads. TEST and SHOW_NAME call MyApplication.getInstance()
 * during class initialisation, so that instance must exist before anything touches this class. The
 * static block picks the hosts from TEST and lets the theme.server system property override them.
 * Only then does it derive the URL and path constants, from whichever hosts were finally chosen.
 */
package com.belbero.theme.utils;

import android.os.Environment;

import com.belbero.theme.MyApplication;
import com.belbero.theme.bluewater.R;

public class MyConstants {
    private static final String PACKAGE_NAME = "com.funny.inputmethod";
    public static final String PREF_FILE_NAME = "pref";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String THEME_STORE_ACTION = PACKAGE_NAME + ".action.ThemeInstall";
    public static final String NOT_ENABLE_HITAP_ACTION = "com.funny.inputmethod.service.NotificationService";
    public static final String THEME_INSTALL_SUCCESS_ACTION = "settings_theme_install_success";
    public static final String APK_THEME_EXTRACT_SUCCESS = "APK_THEME_EXTRACT_SUCCESS";
    public static final String FB_PACKAGE_NAME = "com.facebook.katana";
    public static final String HITAP_PACKAGE_NAME = "com.hitap.inputmethod";
    public static final String HITAP_INDIA_PACKAGE_NAME = "com.hitap.inputmethod.indic";
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    public static final String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

    /**
     * True when the installed app carries the debuggable flag; it selects the test hosts below.
     */
    public static final boolean TEST = MyUtils.isApkDebugable(MyApplication.getInstance());
    public static final String SHOW_NAME = MyApplication.getInstance().getString(R.string.app_name);
    private static String STATISTICS_HOST ;
    /**
     * Public and writable, but the URLs below are built from it at class load, so later
     * assignments do not change JSON_URL or CHECK_VERSION_URL.
     */
    public static String HOST ;
    public static int CURRENT_THEME_ID;
    public static final String FUNCTION_USED_URL;
    public static final String THEME_URL;
    public static final String JSON_URL;
    public static final String CHECK_VERSION_URL;
    public static final String EXTRACT_DIR;
    public static final String EXTRACT_THEME_PATH;
    public static final String EXTRACT_PREVIEW_PATH;
    public static final String FOLLOW_OUR_FB_ID = "YOUR_FB_PAGE_ID";

    static {
        if(TEST) {
            STATISTICS_HOST = "http://203.0.113.18:8090";
            HOST = "http://203.0.113.18:8090/inputapi/";
            // Both branches read the theme_id string resource; a non-numeric value throws
            // NumberFormatException and fails class initialisation.
            CURRENT_THEME_ID = Integer.parseInt(MyApplication.getInstance().getString(R.string.theme_id));
        }else{
            STATISTICS_HOST = "http://stats.example";
            HOST = "http://themes.example/inputapi/";
            CURRENT_THEME_ID = Integer.parseInt(MyApplication.getInstance().getString(R.string.theme_id));
        }
        // -Dtheme.server=http://127.0.0.1:8090 points both hosts at a server on this machine.
        String server = System.getProperty("theme.server");
        if(server != null) {
            STATISTICS_HOST = server;
            HOST = server + "/inputapi/";
        }
        // STATISTICS_HOST has no trailing slash, so these paths begin with one; HOST ends with
        // "/inputapi/", so its paths do not.
        FUNCTION_USED_URL = STATISTICS_HOST + "/logcollect/behavior/theme/packuse";
        THEME_URL = STATISTICS_HOST + "/logcollect/behavior/pvuvs/theme";
        JSON_URL = HOST + "theme/list";
        CHECK_VERSION_URL = HOST + "client/version";
        EXTRACT_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/funny/apk_themes";
        // The display name becomes the file name: a name "Blue" gives EXTRACT_DIR + "/Blue.mobi"
        // and EXTRACT_DIR + "/Blue_preview.png".
        EXTRACT_THEME_PATH = EXTRACT_DIR + "/" + SHOW_NAME + ".mobi";
        EXTRACT_PREVIEW_PATH = EXTRACT_DIR + "/" + SHOW_NAME + "_preview.png";
    }
}
