// Stand-in for the AppLovin SDK's ad type (an ad service not served here).
package com.applovin.sdk;

/**
 * Declares none of the methods of AppLovin's ad type.
 */
public interface AppLovinAd
{
}
