// Stand-in for AppLovin's interstitial: an ad is never ready to display unless a test's own call
// says so, and show does nothing.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd
{
	private static boolean adReady = false;
	
	/** For tests only. */
	public static void setAdReadyForTest(boolean ready) { adReady = ready; }
	
	public static boolean isAdReadyToDisplay(Context context) { return adReady; }
	public static void show(Activity activity) { }
	/**
	 * Ignores both arguments, while AppLovin ties the dialog to them.
	 */
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) { return new AppLovinInterstitialAdDialog(); }
}
