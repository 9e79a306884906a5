// Stand-in for AppLovin's interstitial: an ad is never ready to display, so show does nothing.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd
{
	public static boolean isAdReadyToDisplay(Context context) { return false; }
	public static void show(Activity activity) { }
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) { return new AppLovinInterstitialAdDialog(); }
}
