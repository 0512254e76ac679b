/*
 * Builds, once per process, a lookup from placement names to ad unit ids read from string
 * resources, and serves them by name. The first instance() call creates the single instance, and
 * its constructor fills the map. After that, getPlacementId only reads the map and returns null
 * for any name it does not hold.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.belbero.theme.bluewater.R;

import java.util.HashMap;
import java.util.Map;

public class PlacementIdManager {

    private Map<String , PlacementId> adPlacementIds;

    /**
     * This instance is shared by all callers. It is set on the first instance() call and never
     * replaced, so the context and resources used then decide every id returned later.
     */
    private static PlacementIdManager placementIdManager;

    public static PlacementIdManager instance(Context context){
        if (placementIdManager == null){
            placementIdManager = new PlacementIdManager(context);
        }
        return placementIdManager;
    }

    private PlacementIdManager(Context context){

        // With a null context the map stays null, and the instance is still cached, so every later
        // lookup returns null even if a real context is passed afterwards.
        if (context == null){
            return;
        }

        adPlacementIds = new HashMap<>();

        /*启动皮肤广告位*/
        PlacementId startTheme = new PlacementId();
        // Each id is the app id string followed by the placement's own string, joined with no
        // separator between them.
        startTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.start_theme_facebook_ad));
        startTheme.setGoogleId(context.getString(R.string.google_app_id) + context.getString(R.string.start_theme_google_ad));
        adPlacementIds.put(".START_THEME_ID" , startTheme);

        /*使用皮肤广告位*/
        PlacementId useTheme = new PlacementId();
        useTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.use_theme_facebook_ad));
        useTheme.setGoogleId(context.getString(R.string.google_app_id) + context.getString(R.string.use_theme_google_ad));
        adPlacementIds.put(".USE_THEME_ID" , useTheme);


        /*回到皮肤广告位*/
        PlacementId backTheme = new PlacementId();
        backTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.review_theme_facebook_ad));
        backTheme.setGoogleId(context.getString(R.string.google_app_id) + context.getString(R.string.review_theme_google_ad));
        adPlacementIds.put(".BACK_THEME_ID" , backTheme);

        /*退出皮肤广告位*/
        PlacementId exitTheme = new PlacementId();
        exitTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.exit_theme_facebook_ad));
        exitTheme.setGoogleId(context.getString(R.string.google_app_id) + context.getString(R.string.exit_theme_google_ad));
        adPlacementIds.put(".EXIT_THEME_ID" , exitTheme);

        /*banner广告位*/
        PlacementId bannerTheme = new PlacementId();
        // Banner and preview entries get only a Facebook id; their Google id is never set here.
        bannerTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.banner_theme_facebook_ad));
        adPlacementIds.put(".BANNER_THEME_ID" , bannerTheme);

        /*preview广告位*/
        PlacementId previewTheme = new PlacementId();
        previewTheme.setFacebookId(context.getString(R.string.facebook_app_id) + context.getString(R.string.preview_theme_facebook_ad));
        adPlacementIds.put(".PREVIEW_THEME_ID" , previewTheme);
        
    }

    public PlacementId getPlacementId(String placementName){

        // Names must match a key exactly, leading dot included; for example "EXIT_THEME_ID"
        // without the dot gives null, as does any lookup when the map was never built.
        if (adPlacementIds == null || adPlacementIds.size() == 0 || !adPlacementIds.containsKey(placementName)){
            return null;
        }

        return adPlacementIds.get(placementName);
    }
}
