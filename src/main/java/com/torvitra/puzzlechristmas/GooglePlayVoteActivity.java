/*
 * Shows a title-less screen that asks the player to rate the app and reports the choice back to
 * the calling activity as a result code. Each of the three buttons sets its own MainActivity
 * result code and then closes the screen. The store button first opens the app's store page
 * through an ACTION_VIEW intent.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity{

	private Activity		activity = null;
	
	private Button btnGotoGoogle	= null;
	private Button btnAnotherDay	= null;
	private Button btnAlreadyVoted	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_googleplay_vote);

		btnGotoGoogle	= (Button) this.findViewById(R.id.btnGotoGoogle);
		btnAnotherDay	= (Button) this.findViewById(R.id.btnAnotherDay);
		btnAlreadyVoted	= (Button) this.findViewById(R.id.btnAlreadyVoted);
		
		this.btnGotoGoogle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openUrl("https://play.google.com/store/apps/details?id=com.torvitra.puzzlechristmas");
				// The result is set before finish so that it is the code delivered to the caller.
				setResult(MainActivity.GOOGLE_PLAY_VOTAR);
				finish();
            }
		
        });			
		this.btnAnotherDay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
				finish();
            }
		
        });			
		this.btnAlreadyVoted.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				setResult(MainActivity.GOOGLE_PLAY_JA_HE_VOTAT);
				finish();
            }
		
        });			
		// This is the default result, so leaving with the back key is reported the same way as
		// choosing another day.
		setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
	}
	
	private void openUrl(String url) {
        if (url == null) {
            return;
        }

        String urlDestination = url;

        if (!StringUtils.copy(url, 0, 4).equalsIgnoreCase("http")) {
            urlDestination = "http://" + url;
        }

        Intent intentBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlDestination));
        startActivity(intentBrowser);
	}
	
}
