// Stand-in for the AppLovin SDK's display listener.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener
{
	public void adDisplayed(AppLovinAd appLovinAd);
	public void adHidden(AppLovinAd appLovinAd);
}
