/*
 * On a connectivity broadcast, reads the mobile and Wi-Fi NetworkInfo and records whether each is
 * connected in a new NetWorkerStateEvent, which stays local to onReceive.
 */
package com.belbero.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkerStateBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager  connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo  wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        connectivityManager.getActiveNetworkInfo();
        NetWorkerStateEvent  netWorkerStateEvent = new NetWorkerStateEvent();
        // getNetworkInfo returns null for a network type the device lacks, and that case counts as
        // not connected.
        netWorkerStateEvent.setMobileState( mobileInfo != null && mobileInfo.isConnected()?true:false);
        netWorkerStateEvent.setWifiState( wifiInfo != null && wifiInfo.isConnected()?true:false);

        Log.i("asdf", "asdfasdfa");
    }
}
