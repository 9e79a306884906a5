// Stand-in for mypubli's banner view, whose content comes from the ad network: a plain labelled box
// that names its language and whether it was started.
package com.jalvotra.mypubli.jdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class PubliView extends TextView
{
	private String lang = null;
	private boolean started = false;
	
	public PubliView(AppParams appParams)
	{
		super((Context)appParams.getActivity());
		setBackgroundColor(Color.rgb(187, 222, 251));
		setTextColor(Color.BLACK);
		showState();
	}
	
	public void setLanguage(String lang) { this.lang = lang; showState(); }
	public void start() { started = true; showState(); }
	public void free() { started = false; showState(); }
	
	private void showState()
	{
		setText("my-publi banner (stand-in) " + lang + (started ? "" : ", stopped"));
	}
}
