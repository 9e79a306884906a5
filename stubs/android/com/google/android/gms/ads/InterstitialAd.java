// Stand-in for Google Mobile Ads' InterstitialAd: every load reports ERROR_CODE_NO_FILL, so it is
// never loaded and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener adListener = null;
	
	public InterstitialAd(Context context) { }
	
	public void setAdListener(AdListener adListener) { this.adListener = adListener; }
	public void setAdUnitId(String adUnitId) { }
	
	public void loadAd(AdRequest adRequest)
	{
		// Reports failure during this call, while Google's SDK reports loads asynchronously.
		if (adListener != null)
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}
	
	public boolean isLoaded() { return false; }
	public void show() { }
}
