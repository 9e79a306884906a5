/*
 * Shows a caption, an optional subcaption, one tappable row per non-null string from the STRINGS
 * extra and an optional cancel button, then returns the chosen row's index as the activity result
 * code. onCreate reads the extras and inflates the rows, and onTouch tints a row while it is
 * pressed. onClick maps the clicked view back to its index, giving -1 for the cancel button, and
 * the back key also returns -1.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.StringUtils;

//--------------------------------------------------------------------------------
//
//								Activity With combo of multiple options.
//
//--------------------------------------------------------------------------------
public class ComboActivity extends Activity implements OnTouchListener, OnClickListener
{
	private LinearLayout[] layouts = null;
	private Button btnCancel = null;
	
	private boolean showCancelButton = false;
	private String caption = null;
	private String subcaption = null;
	private String[] stringsArray = null;
	
	public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_combo);
       
       stringsArray = getIntent().getStringArrayExtra("STRINGS");
       caption = getIntent().getStringExtra("CAPTION");
       subcaption = getIntent().getStringExtra("SUBCAPTION");
       // The cancel button is shown when the caller sends no SHOW_CANCEL_BUTTON extra.
       showCancelButton = getIntent().getBooleanExtra("SHOW_CANCEL_BUTTON", true);
       
       LinearLayout comboSurface = (LinearLayout)findViewById(R.id.comboSurface);
       TextView comboCaption = (TextView)findViewById(R.id.comboCaption);
       comboCaption.setText(caption);
       LinearLayout subcaptionSurface = (LinearLayout)findViewById(R.id.subcaptionSurface);
       TextView comboSubcaption = (TextView)findViewById(R.id.comboSubcaption);
       comboSubcaption.setText(subcaption);
       if (StringUtils.isNotEmpty(subcaption)) subcaptionSurface.setVisibility(View.VISIBLE);
       else subcaptionSurface.setVisibility(View.GONE);
       
       LinearLayout buttonSurface = (LinearLayout)findViewById(R.id.buttonSurface);
       if (showCancelButton) buttonSurface.setVisibility(View.VISIBLE);
       else buttonSurface.setVisibility(View.GONE);
       
       // A null string gets no row but keeps its slot, so a result index matches the position in
       // the caller's array; for example {"A", null, "B"} returns 2 when B is tapped.
       layouts = new LinearLayout[stringsArray.length];
       for (int cont1=0; cont1<stringsArray.length; cont1++)
       {
    	   if (stringsArray[cont1] != null)
    	   {
    		   LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.combo_option, comboSurface, true);
    		   // findViewById returns the first view carrying this id, so each new row's id is
    		   // reset to 0 below; otherwise every later lookup would find the first row again.
    		   layouts[cont1] = (LinearLayout)findViewById(R.id.layoutOption);
    		   layouts[cont1].setOnTouchListener(this);
    		   layouts[cont1].setOnClickListener(this);
    		   layouts[cont1].setId(0);
    		   
    		   // The option text is looked up the same way, so its id is also cleared before the
    		   // next row is inflated.
    		   TextView layoutOptionText = (TextView)findViewById(R.id.layoutOptionText);
    		   layoutOptionText.setText(stringsArray[cont1]);
    		   layoutOptionText.setId(0);
    	   }
    	   else layouts[cont1] = null;
       }
       
       btnCancel = (Button)findViewById(R.id.btnCancel);
       btnCancel.setOnClickListener(this);
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Any action other than ACTION_DOWN, such as move, up or cancel, restores the white
		// background.
		if (event.getAction() == MotionEvent.ACTION_DOWN) view.setBackgroundColor(Color.parseColor("#aaaa80"));
		else view.setBackgroundColor(Color.parseColor("#ffffff"));
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	@Override
	public void onClick(View view) 
	{
		// Stays -1 when the cancel button was clicked, because it matches no entry in layouts.
		int response = -1;
		
		for (int cont1=0; cont1<stringsArray.length; cont1++)
		{
			if (view == layouts[cont1]) response = cont1;
		}
			
		setResult(response);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { setResult(-1); finish(); }
		else res = super.onKeyDown(keyCode, event);
		return res;
	}
}
