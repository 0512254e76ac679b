package com.belbero.theme;

public class NetWorkerStateEvent
{
	/**
	 * Both states start as false, meaning disconnected, until they are set.
	 */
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
	/**
	 * The mobile state getter is private, so outside this class only the wifi state can be read.
	 */
	private boolean getMobileState()
	{
		return mobileState;
		
	}

}
