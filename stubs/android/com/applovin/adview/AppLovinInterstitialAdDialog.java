// Stand-in for AppLovin's interstitial dialog: it keeps its listener and never displays.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog
{
	private AppLovinAdDisplayListener adDisplayListener = null;
	
	public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) { this.adDisplayListener = adDisplayListener; }
}
