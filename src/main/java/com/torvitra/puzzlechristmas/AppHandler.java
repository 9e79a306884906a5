/*
 * Handler that passes the data Bundle of every message it handles to the refresh method of the
 * AppActivity given to its constructor.
 */
package com.torvitra.puzzlechristmas;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class AppHandler extends Handler
{
	private AppActivity activity = null;
	
	public AppHandler(AppActivity activity)
	{
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) 
	{
	     Bundle b = msg.getData();
	     activity.refresh(b);
	}
}
