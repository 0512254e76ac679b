/*
 * Holds two flags, whether Wi-Fi is connected and whether mobile data is connected, both false
 * until set.
 */
package com.belbero.theme;

public class NetWorkerStateEvent
{
	private  boolean wifiState = false;
	private  boolean mobileState = false;
	
	public  void setWifiState(boolean value)
	{
		wifiState = value;
	}
	
	public boolean getWifiState()
	{
		return wifiState;
	}
	
	public  void setMobileState(boolean value)
	{
		mobileState = value;
		
	}
	public boolean getMobileState()
	{
		return mobileState;
		
	}

}
