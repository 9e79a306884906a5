/*
 * Score dialog: it shows the SCORE extra inside a string template, pre-fills an editable name from
 * the NAME extra, and returns RECORD_SAVE with the edited name or RECORD_DONT_SAVE on cancel or
 * back. A share button fills a message template with the score, the store link and the app name
 * and hands it to AppUtils.shareToSocialApps. Each view lookup is null-checked, so a layout
 * without one of these views only loses that feature.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

import com.torvitra.puzzlechristmas.utils.AppUtils;

//--------------------------------------------------------------------------------
//
//								Activity that shows the game score.
//
//--------------------------------------------------------------------------------
public class GameScoreActivity extends Activity
{
	private SharedPreferences settings = null;
	private MainActivity mainActivity = null;
	
	private int score = 0;
	private String name = null;
	
	public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_game_score);
       
       score = getIntent().getIntExtra("SCORE", 0);
       name = getIntent().getStringExtra("NAME");

       TextView scoreText = (TextView)findViewById(R.id.scoreText);
       if (scoreText != null)
       {
    	   String text = getResources().getString(R.string.scoreText);
    	   // The #SCORE# marker in the scoreText string is replaced with the score formatted by
    	   // NumberToString.
    	   text = StringUtils.substString(text, "#SCORE#", NumberToString.toString(score), (byte)1, 0);
    	   scoreText.setText(text);
       }
       
       EditText eNewName = (EditText)findViewById(R.id.eNewName);
       if (eNewName != null)
       {
    	   eNewName.setText(StringUtils.notNull(name));
    	   // Focus goes to the name field so the player can edit it at once.
    	   eNewName.requestFocus();
       }
       
       LinearLayout btnAccept = (LinearLayout)findViewById(R.id.btnAccept);
       if (btnAccept != null)
       {
    	   btnAccept.setOnClickListener(new OnClickListener() 
		   {
	   	        public void onClick(View view) 
	   	        {
	   	        	EditText eNewName = (EditText)findViewById(R.id.eNewName);
	   	        	// The field is read at click time, so edits made after onCreate are returned;
	   	        	// without the field, the name from the NAME extra goes back unchanged.
	   	        	if (eNewName != null) name = eNewName.getText().toString();
	   	        	Intent intent = new Intent();
	   	        	intent.putExtra("NAME", name);
	   	        	// The name travels back as the NAME extra of the result Intent.
	   	        	setResult(MainActivity.RECORD_SAVE, intent);
	   	            finish();
	   	        }
		   });
       }

       LinearLayout btnCancel = (LinearLayout)findViewById(R.id.btnCancel);
       if (btnCancel != null) 
       {
    	   btnCancel.setOnClickListener(new OnClickListener() 
		   	{
	   	        public void onClick(View view) 
	   	        {
	   	        	setResult(MainActivity.RECORD_DONT_SAVE);
	   	            finish();
	   	        }
		   	});
       }
       
       ImageView btnShare = (ImageView)findViewById(R.id.btnShare);
       if (btnShare != null)
       {
    	   btnShare.setOnClickListener(new OnClickListener() 
		   	{
	   	        public void onClick(View view) 
	   	        {
	   	        	// Sharing does not finish the activity, so the player can still save or cancel
	   	        	// afterwards.
	   	        	shareRecordToSocialApps(score);
	   	        }
		   	});
       }
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean res = true;
		// The back key gives the same result as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) { setResult(MainActivity.RECORD_DONT_SAVE); finish(); }
		else res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	private void shareRecordToSocialApps(int score)
	{
		String scoreStr = NumberToString.toString(score);
		String message = getResources().getString(R.string.share_record);
		// The markers are replaced one after another: the formatted score, then the fixed store
		// link, then the app_name string resource.
		message = StringUtils.substString(message, "#SCORE#", scoreStr, (byte)1, 0, true);
		message = StringUtils.substString(message, "#LINK#", "https://play.google.com/store/apps/details?id=com.torvitra.puzzlechristmas", (byte)1, 0, true);
		message = StringUtils.substString(message, "#APP_NAME#", getResources().getString(R.string.app_name), (byte)1, 0, true);
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), message);
	}
}
