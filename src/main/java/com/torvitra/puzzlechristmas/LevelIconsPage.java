/*
 * Holds one page of level icons as rows of LevelIcon, plus an optional background image stretched
 * over the screen rectangle. onDraw draws the background when asked, shifted horizontally by xDif
 * if requested, and then every icon shifted by xDif. The touch and lookup methods scan rows in
 * order and stop at the first icon that matches. remove recycles all icons and leaves the page
 * unusable.
 */
package com.torvitra.puzzlechristmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class LevelIconsPage {

	private String						refPage;
	private Vector<Vector<LevelIcon>>	vecGridIcons;
	private Bitmap						bmpGround;
	private Rect						rectGroundImage;
	private Rect						rectScreen;
	
	public LevelIconsPage(String refPage){
		this.refPage		= refPage;
		this.vecGridIcons	= new Vector<Vector<LevelIcon>>();
	}
	
	public String getRefPage(){
		return this.refPage;
	}

	public void setGroundImage(Bitmap bmp){
		this.bmpGround	= bmp;
		if(this.bmpGround != null){
			// Right and bottom are exclusive: a 480x800 image gives (0,0,480,800).
			this.rectGroundImage	= new Rect(0, 0, this.bmpGround.getWidth(), this.bmpGround.getHeight());
		}
	}
	
	public void setScreenSize(int widthScreen, int heightScreen){
		// The background is drawn only after this and setGroundImage have both been called.
		this.rectScreen	= new Rect(0, 0, widthScreen, heightScreen);
	}
	
	public void addLineIcons(Vector<LevelIcon> vecLineIcons){
		this.vecGridIcons.add(vecLineIcons);
	}
	
	public Vector<LevelIcon> getLineIcons(int idxLineIcon){
		return (idxLineIcon>-1 && idxLineIcon<this.vecGridIcons.size() ? this.vecGridIcons.get(idxLineIcon) : null);
	}
	
	/**
	 * Gives the x of the first icon in the first row. It is -1 when there are no rows, when the
	 * first row is empty, or when that icon has no position yet.
	 */
	public int getFirstIconX(){
		if(this.vecGridIcons.size()>0){
			Vector<LevelIcon> vecLineIcons	= this.vecGridIcons.get(0);
			if(vecLineIcons.size()>0){
				LevelIcon		levelIcon	= vecLineIcons.get(0);
				return levelIcon.getX();
			}
		}
		return -1;
	}
	
	public void onDraw(Canvas canvas, Paint paint, int xDif, boolean screen, boolean translateGround){
		
		if(screen && this.bmpGround != null && this.rectScreen != null){
			// The whole screen rectangle is the target, so the image is scaled to the screen. The
			// copy keeps rectScreen itself unshifted. With a 480-wide screen and xDif -480 the
			// image covers -480..0.
			Rect	rectImage	= this.rectScreen;
			if(translateGround){
				rectImage	= new Rect(this.rectScreen);
				rectImage.offset(xDif, 0);
			}
			canvas.drawBitmap(this.bmpGround, this.rectGroundImage, rectImage, paint);
		}
		
		this.onDrawGrid(canvas, paint, xDif);
	}
	
	public void onDrawGrid(Canvas canvas, Paint paint, int xDif){
		for(Vector<LevelIcon> vecLineIcons : this.vecGridIcons){
			for(LevelIcon levelIcon : vecLineIcons){
				Bitmap		bmpIcon		= levelIcon.getBitmap();
				// Visibility is not checked. Only x is shifted by xDif; y is drawn as stored.
				canvas.drawBitmap(bmpIcon, levelIcon.getX()+xDif,levelIcon.getY(),paint);
			}
		}
	}

	public boolean onTouchEvent(int action, int x, int y){
		for(Vector<LevelIcon> vecLineIcons : this.vecGridIcons){
			for(LevelIcon levelIcon : vecLineIcons){
				// The first icon hit toggles and ends the scan, so at most one icon changes per
				// touch.
				if(levelIcon.onTouchEvent(action, x, y)){
					return true;
				}
			}
		}
		return false;
	}
	
	public LevelIcon getLevelIconAt(int x, int y){
		for(Vector<LevelIcon> vecLineIcons : this.vecGridIcons){
			for(LevelIcon levelIcon : vecLineIcons){
				if(levelIcon.contains(x,y)){
					return levelIcon;
				}
			}
		}
		return null;
	}
	
	public void remove(){
		for(Vector<LevelIcon> vecLineIcons : this.vecGridIcons){
			for(LevelIcon levelIcon : vecLineIcons){
				levelIcon.removeIcon();
			}
			vecLineIcons.removeAllElements();
		}
		this.vecGridIcons.removeAllElements();
		// After this, any method that touches the grid throws NullPointerException, so the page
		// must not be used again.
		this.vecGridIcons	= null;
	}
}
