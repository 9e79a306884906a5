// Stand-in for the AppBrain SDK (an ad service not served here): initialising does nothing and no
// interstitial is ever shown.
package com.appbrain;

import android.content.Context;

public class AppBrain
{
	private static final AppBrain ads = new AppBrain();
	
	public static void initApp(Context context) { }
	public static AppBrain getAds() { return ads; }
	
	public boolean showInterstitial(Context context) { return false; }
}
