// Stand-in for the AppBrain banner view: a plain labelled box; no ad is ever requested.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AppBrainBanner extends TextView
{
	public AppBrainBanner(Context context)
	{
		super(context);
		setText("AppBrain banner (stand-in)");
		setBackgroundColor(Color.rgb(200, 230, 201));
		setTextColor(Color.BLACK);
	}
	
	public void requestAd() { }
}
