/*
 * Carries the Wi-Fi and mobile connection flags posted by NetWorkerStateBroadcastReceiver; both
 * start false until a setter is called.
 */
package com.belbero.theme.utils;

public class NetWorkerStateEvent {
	private boolean wifiState = false;
	private boolean mobileState = false;
	public NetWorkerStateEvent() {
		
	}
	public void setWifiState(boolean isConnected) {
		wifiState = isConnected;
	}
	public boolean getWifiState() {
		return wifiState;
	}
	public void setMobileState(boolean isConnected) {
		mobileState = isConnected;
	}
	public boolean getMobileState() {
		return mobileState;
	}
}
