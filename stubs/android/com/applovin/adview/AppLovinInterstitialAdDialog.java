// Stand-in for AppLovin's interstitial dialog: it never displays, so its listener is never called.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog
{
	public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) { }
}
