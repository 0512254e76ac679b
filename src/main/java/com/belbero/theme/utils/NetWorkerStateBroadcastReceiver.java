/*
 * Turns each received connectivity broadcast into a NetWorkerStateEvent and posts it on the
 * default EventBus. It asks ConnectivityManager for the mobile and Wi-Fi network info separately.
 * A network type the device lacks comes back null and leaves that state at its false default.
 */
package com.belbero.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

public class NetWorkerStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetWorkerStateEvent netWorkerStateEvent = new NetWorkerStateEvent();
		if(mobInfo != null)
			netWorkerStateEvent.setMobileState(mobInfo.isConnected());
		if(wifiInfo != null)
			netWorkerStateEvent.setWifiState(wifiInfo.isConnected());
		EventBus.getDefault().post(netWorkerStateEvent);
	}
}
