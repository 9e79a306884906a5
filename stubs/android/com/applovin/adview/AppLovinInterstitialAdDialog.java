// Stand-in for AppLovin's interstitial dialog: there is no ad to display, so show reports the ad
// displayed and closed at once to the listener.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog
{
	private AppLovinAdDisplayListener adDisplayListener = null;
	
	public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) { this.adDisplayListener = adDisplayListener; }
	
	public void show()
	{
		if (adDisplayListener != null)
		{
			// The ad passed is null, whereas AppLovin passes the ad it shows.
			adDisplayListener.adDisplayed(null);
			adDisplayListener.adHidden(null);
		}
	}
}
