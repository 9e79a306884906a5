/*
 * A tappable image button at a fixed screen position. The text constructor draws a centred label
 * on a mutable copy of the bitmap. The other constructor draws onto the given bitmap directly.
 * contains reports hits only while the button is enabled.
 */
package com.torvitra.puzzlechristmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PuzzleButton {

	private boolean		enabled		= true;
	private Bitmap		bmpButton;
	private Rect		rect;
	private Canvas		canvas;
	
	private String		text;

	public PuzzleButton(Bitmap bmp, int x, int y){
		this.bmpButton	= bmp;
		this.rect		= new Rect(x, y, this.bmpButton.getWidth()+x, this.bmpButton.getHeight()+y);
		// Canvas needs a mutable bitmap, so this constructor fails with an IllegalStateException
		// if bmp is immutable.
		this.canvas		= new Canvas(this.bmpButton);
		this.text		= null;
	}
	
	public PuzzleButton(Bitmap bmp, String text, int x, int y, Paint paintText){
		// The copy is mutable, so text can be drawn on it without changing the caller's bitmap.
		this.bmpButton	= bmp.copy(bmp.getConfig(), true);
		this.text		= text;
		// Rect.contains excludes its right and bottom edges, so they lie just past the bitmap.
		this.rect		= new Rect(x, y, this.bmpButton.getWidth()+x, this.bmpButton.getHeight()+y);
		this.canvas		= new Canvas(this.bmpButton);
		
		if(text != null){
			Rect		rectText	= new Rect();
			paintText.getTextBounds(text, 0, text.length(), rectText);
			float		altura		= rectText.height();
			float		ancho		= paintText.measureText(text, 0, text.length());
			// x is half the bitmap width minus half the text width, and y is the baseline at half
			// the height plus half the text height. On a 200x80 button, text 60 wide and 20 high
			// gives x 70 and y 50.
			this.canvas.drawText(text, (bmpButton.getWidth()/2-(ancho/2f)), (bmpButton.getHeight()/2+(altura/2f)), paintText);
		}
	}

	public void enable(boolean enabled){
		this.enabled	= enabled;
	}
	
	public Bitmap getBmp(){
		return this.bmpButton;
	}
	public int getX(){
		return this.rect.left;
	}
	public int getY(){
		return this.rect.top;
	}
	public int getWidth(){
		return this.bmpButton.getWidth();
	}
	public int getHeight(){
		return this.bmpButton.getHeight();
	}
	
	public boolean contains(int x, int y){
		// A disabled button never reports a hit, whatever the coordinates.
		if(!this.enabled){
			return false; 
		}
		return this.rect.contains(x, y);
	}
	
	public Bitmap drawButton(){
		return bmpButton;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
}
