/*
 * Builds an ad placement ID by joining the facebook_app_id string resource, an underscore and the
 * given id.
 */
package com.belbero.theme;

import android.content.Context;

import com.belbero.theme.bluewater.R;

public class AdConfigure {
	
	public AdConfigure(){}
	public String getPlacementId(Context context, String id) {
        return context.getString(R.string.facebook_app_id) + "_" + id;
    }
}
