// Stand-in for mypubli's full-screen ad, whose content comes from the ad network: it shows what it
// was asked for (type, server, language, package) and closes when touched or on Back.
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InterstitialActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setBackgroundColor(Color.rgb(187, 222, 251));
		text.setTextColor(Color.BLACK);
		text.setText("my-publi interstitial (stand-in)\nTYPE " + getIntent().getIntExtra("TYPE", -1)
				+ "\nSERVER " + getIntent().getStringExtra("SERVER")
				+ "\nLANG " + getIntent().getStringExtra("LANG")
				+ "\nPACKAGE " + getIntent().getStringExtra("PACKAGE"));
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { finish(); }
		});
		setContentView(text);
	}
}
