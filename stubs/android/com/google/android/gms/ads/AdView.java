// Stand-in for Google Mobile Ads' banner view: a plain labelled box; no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context)
	{
		super(context);
		setText("AdMob banner (stand-in)");
		setBackgroundColor(Color.rgb(255, 236, 179));
		setTextColor(Color.BLACK);
	}
	
	/**
	 * Discards the id, while Google's AdView stores it for loading.
	 */
	public void setAdUnitId(String adUnitId) { }
	public void setAdSize(AdSize adSize) { }
	public void loadAd(AdRequest adRequest) { }
	public void destroy() { }
}
