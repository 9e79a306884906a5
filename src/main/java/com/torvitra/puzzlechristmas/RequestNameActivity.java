/*
 * Shows a text field prefilled with the "NAME" intent extra and returns the result to the caller
 * through setResult. Accept sends back the edited text under the same "NAME" key with
 * MainActivity.REQUEST_NAME_OK. Cancel and the back key both send MainActivity.REQUEST_NAME_CANCEL
 * with no name.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import cat.lib.utils.StringUtils;

public class RequestNameActivity extends Activity {
	private SharedPreferences settings = null ;
	private MainActivity mainActivity = null ;
	private String name = null ;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Window features must be requested before setContentView, or Android throws when the
    	// feature is requested after content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE) ;
    	setContentView(R.layout.activity_request_name);
    	
    	// This is null when the caller sent no "NAME" extra.
    	this.name = this.getIntent().getStringExtra("NAME") ;

		EditText eNewName = (EditText)findViewById(R.id.eNewName) ;
		if( eNewName != null ) {
			eNewName.setText(StringUtils.notNull(this.name)) ;
			eNewName.requestFocus() ;
		}    	
		
		//Botó acceptar
    	LinearLayout btnAccept = (LinearLayout) findViewById(R.id.btnAccept) ;
		if( btnAccept != null ) {
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					EditText eNewName = (EditText)findViewById(R.id.eNewName) ;
					if( eNewName != null ) {
						// If the field cannot be found, the name received in the intent is
						// returned unchanged.
						name = eNewName.getText().toString() ;
					}
					
					Intent intent = new Intent() ;
					intent.putExtra("NAME", name);
					setResult(MainActivity.REQUEST_NAME_OK, intent);
					finish();
				}
			})	;
		}

		//Botó cancel·lar
    	LinearLayout btnCancel = (LinearLayout) findViewById(R.id.btnCancel) ;
		if( btnCancel != null ) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel attaches no data intent, so the caller gets no name back.
					setResult(MainActivity.REQUEST_NAME_CANCEL, null);
					finish();
				}
			})	;
		}		
		
		
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;

	    // Back is treated exactly like the cancel button, and returning true marks the key event
	    // as consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	setResult(MainActivity.REQUEST_NAME_CANCEL) ;
	    	finish();
	    }
	    else{
	    	result = super.onKeyDown(keyCode, event);
	    }

	    return result;
	}
    
    
	
	
}
