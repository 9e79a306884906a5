/*
 * Holds a string and a centre point and draws the string centred horizontally on that point,
 * measuring it with ResourceBuilder. Setters return this so they can be chained before onDraw.
 */
package com.torvitra.utilapp;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextDraw {
	private Paint paintText;
	private String refText;
	private String text;
	private int xMid;
	private int yMid;
	
	public TextDraw(String refText) {
		this.refText = refText;
		paintText = new Paint();
	}
	
	public TextDraw(String refText, String text) {
		this.refText = refText;
		this.text = text;
		paintText = new Paint();
	}
	
	public TextDraw(String refText, String text, Paint paintText) {
		this.refText = refText;
		this.text = text;
		this.paintText = paintText;
	}

	public String getRefText() {
		return refText;
	}

	public TextDraw setText(String text) {
		this.text = text;
		return this;
	}

	public TextDraw setMidXY(int xMid, int yMid) {
		this.xMid = xMid;
		this.yMid = yMid;
		return this;
	}
	
	public void onDraw(Canvas canvas) {
		onDraw(canvas, paintText);
	}
	
	public void onDraw(Canvas canvas, Paint paint) {
		int[] sizeText = ResourceBuilder.getTextSizeInt(paint, text);
		// Moves x left by half the measured width and puts the baseline one text height above
		// yMid, so the text sits above the point rather than centred on it vertically.
		canvas.drawText(text, xMid - sizeText[0] / 2, yMid - sizeText[1], paint);
	}
}
