/*
 * Holds what the banner and interstitial plugins share: the activity they post work to, the
 * test-mode flag (on by default), the ready and playing flags their ad callbacks set, and a
 * one-time MobileAds initialization.
 */
package com.dranemex.engine.GoogleAdmob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.dranemex.engine.Native;

public class BaseNativeGoogleAdmobPlugin {

	protected boolean isTest = true;
	protected boolean isPlaying;
	protected boolean isReady;

	protected Activity mUnityPlayerActivity;

	private boolean m_init;
	
	public void __configureWithApplicationID(String appID) {
		// Only the first call initializes the SDK. Later calls, even with another app ID, are
		// ignored.
		if (!m_init) {
			// use appid to initialize
			MobileAds.initialize(Native.getContext(), appID);
			m_init = true;
		}
	}
		
	/**
	 * Registers fixed hashed device IDs. The subclasses call this only while isTest is true.
	 */
	protected void addTestDevice(AdRequest.Builder builder)
	{
			builder.addTestDevice("8F87DEF6E61DFCD3777040A2C28E7151");
			builder.addTestDevice("9D3B29AE563D2461BEE14AD5C3AA98D0");
			builder.addTestDevice("1B5C0A782DCCC94FE1AC567AD174E4FF");
			builder.addTestDevice("A7045CD3AB2270EDA2BA23C75DB71254");
			builder.addTestDevice("FBBEC102224DD6A2758D62F348EBA460");
	}
}
