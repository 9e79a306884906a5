/*
 * Holds an animated extra icon: a list of frames, a position and a hit rectangle. onRun moves to
 * the next frame at most once every timeOnFrame milliseconds. Frames either bounce back and forth
 * or wrap to the first one. getBitmap returns the current frame only while the icon is enabled.
 * Width and height come from the first bitmap passed to addBitmapIconEnabled, and the hit area is
 * built only when that size and a non-negative x and y are all set.
 */
package com.torvitra.puzzlechristmas;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Vector;

public class LevelAuxIcon {
	
	private String			refIcon;
	private boolean			enable		= false;
	private boolean			visible		= false;
	private int				x			= -1;
	private int				y			= -1;
	private int				width		= -1;
	private int				height		= -1;
	private Rect			rectArea	= null;
	private int				timeOnFrame=0;
	private long			tsLasFrame	= 0;
	/**
	 * -1 means no frame has been chosen yet. The first nextBitmap moves it to 0, so getBitmap
	 * returns null until onRun or nextBitmap has run once.
	 */
	private int				idxIconEnabled	= -1;
	private boolean			reboundIconEnabled	= true;
	/**
	 * Either +1 or -1; this is added to idxIconEnabled on every frame step.
	 */
	private int				reboundDir	= 1;

	private Vector<Bitmap>	vecBmpIconEnabled	= null;
	
	public LevelAuxIcon(String refIcon, Bitmap bmpIcon, boolean enable){
		this.refIcon	= refIcon;
		this.enable		= enable;
		this.visible	= true;
		this.x			= -1;
		this.y			= -1;
		this.width		= -1;
		this.height		= -1;
		this.rectArea	= null;
		
		this.timeOnFrame=0;
		this.tsLasFrame	= 0;
		this.idxIconEnabled=-1;
		this.reboundIconEnabled=true;
		this.reboundDir	= 1;
		
		this.vecBmpIconEnabled = new Vector<Bitmap>();
		// A bitmap given here becomes a frame but does not set width or height, so on its own it
		// never produces a hit area.
		if(bmpIcon != null){
			this.vecBmpIconEnabled.add(bmpIcon);
		}
	}
	
	public LevelAuxIcon addBitmapIconEnabled(Bitmap bmpIcon){
		if(bmpIcon != null){
			// Only the first added bitmap fixes the size. The rectangle is built only inside setX,
			// setY and setXY, so positions set before the size is known stay unhittable until a
			// position is set again.
			if(this.width < 0){
				this.width		= bmpIcon.getWidth();
				this.height		= bmpIcon.getHeight();
			}
			this.vecBmpIconEnabled.add(bmpIcon);
		}
		return this;
	}
	
	public void setReboundIconEnabled( boolean rebound ){
		this.reboundIconEnabled	= rebound;
	}
	
	public String getRefIcon(){
		return this.refIcon;
	}
	public LevelAuxIcon enable(boolean enable){
		this.enable		= enable;
		return this;
	}
	public LevelAuxIcon setTimeOnFrame(int millis){
		this.timeOnFrame=millis;
		return this;
	}
	
	public boolean isEnable(){
		return this.enable;
	}

	public void setVisible(boolean visible){
		this.visible	= visible;
	}
	public boolean isVisible(){
		return this.visible;
	}
	
	/**
	 * With 3 frames and rebound on, the index runs 0,1,2,2,1,0,0,1,... At 2 the step gives 3, the
	 * direction flips and 3-1 gives 2 again, so each end frame is shown twice. With rebound off it
	 * runs 0,1,2,0,1,2. Nothing changes while the icon is disabled or has no frames.
	 */
	public LevelAuxIcon nextBitmap(){
		int		sizeIcons	= this.vecBmpIconEnabled.size();
		if(this.isEnable() && sizeIcons>0){
			this.idxIconEnabled	+= this.reboundDir;
			if(this.idxIconEnabled > sizeIcons-1){
				if(this.reboundIconEnabled){
					this.reboundDir	= -this.reboundDir;
					this.idxIconEnabled	+= this.reboundDir;
				}else{
					this.idxIconEnabled	= 0;
				}
			}else if(this.idxIconEnabled < 0){
				if(this.reboundIconEnabled){
					this.reboundDir	= -this.reboundDir;
					this.idxIconEnabled	+= this.reboundDir;
				}else{
					this.idxIconEnabled	= 0;
				}
			}
		}
		return this;
	}
	
	/**
	 * Returns true only when a frame step happened. tsLasFrame starts at 0, so the first call
	 * always steps. With timeOnFrame 100, a call 60 ms after the last step returns false and
	 * changes nothing.
	 */
	public boolean onRun(){
		long	curTs	= System.currentTimeMillis();
		if(curTs < this.tsLasFrame + this.timeOnFrame){
			return false;
		}
		this.tsLasFrame	= curTs;
		this.nextBitmap();
		return true;
	}
	public Bitmap getBitmap(){
		Bitmap	bmpIcon	= null;
		if(this.isEnable() && this.idxIconEnabled > -1 && this.idxIconEnabled < this.vecBmpIconEnabled.size()){
			bmpIcon	= this.vecBmpIconEnabled.get(this.idxIconEnabled);
		}
		return bmpIcon;
	}
	
	public LevelAuxIcon setXY(int x, int y){
		this.x	= x;
		this.y	= y;
		this.calcRect();
		return this;
	}
	public LevelAuxIcon setX(int x){
		this.x	= x;
		this.calcRect();
		return this;
	}
	public LevelAuxIcon setY(int y){
		this.y	= y;
		this.calcRect();
		return this;
	}
	
	private void calcRect(){
		// No hit area exists until x and y are at least 0 and the size is known. Right and bottom
		// are exclusive: x=10 and width=32 give right=42, so 10..41 hit.
		if(this.x <= -1 || this.y <=-1 || this.width <= 0 || this.height <= 0){
			return;
		}
		this.rectArea	= new Rect(this.x, this.y, this.x+this.width, this.y+this.height);
	}
	
	public int getX(){
		return this.x;
	}
	public int getY(){
		return this.y;
	}
	public int getWidth(){
		return this.width;
	}
	public int getHeight(){
		return this.height;
	}

	public boolean onXY(int x, int y){
		// Stays false until calcRect has built rectArea.
		return this.rectArea!=null && this.rectArea.contains(x, y);
	}
}
