/*
 * Represents one level button on a level-selection page. It keeps the source, displayed, disabled
 * and win bitmaps, together with enabled and won flags and a pixel position. getBitmap picks the
 * image to draw from those flags. setRoundBitmap rebuilds the displayed bitmaps from the kept
 * sources, and getRect and contains give the hit area once a position is set. removeIcon recycles
 * every bitmap the icon holds.
 */
package com.torvitra.puzzlechristmas;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torvitra.utilapp.ResourceBuilder;

public class LevelIcon {

	public static final int STATUS_DISABLED	= -1;
	public static final int STATUS_READY	= 0;
	public static final int STATUS_PRESSED	= 1;
	
	private String		refLevelIcon;
	private Bitmap		bmpIcon;
	/**
	 * The unmodified sources are kept, so rounding is always applied to the source and never
	 * stacked on a bitmap that is already rounded. Turning rounding off restores the sources.
	 */
	private Bitmap		bmpIconOrg;
	private Bitmap		bmpIconDisabled;
	private Bitmap		bmpIconDisabledOrg;
	private Bitmap		bmpWinDetail;
	private Bitmap		bmpIconWin;

	private boolean		roundIcon			= true;
	private String		textIcon;
	private boolean		enabled;
	private boolean		visible				= false;
	private boolean		winLevel;
	private int			statusIcon			= STATUS_READY;
	private int			width;
	private int			height;
	private int			x;
	private int			y;
	
	public LevelIcon(String refLevelIcon, Bitmap bmpIcon, boolean enabled){
		this(refLevelIcon, bmpIcon, null, null, enabled);
	}
	public LevelIcon(String refLevelIcon, Bitmap bmpIcon, String textIcon, boolean enabled){
		this(refLevelIcon, bmpIcon, null, textIcon, enabled);
	}
	public LevelIcon(String refLevelIcon, Bitmap bmpIcon, Bitmap bmpIconDisabled, boolean enabled){
		this(refLevelIcon, bmpIcon, bmpIconDisabled, null, enabled);
	}
	public LevelIcon(String refLevelIcon, Bitmap bmpIcon, Bitmap bmpIconDisabled, String textIcon, boolean enabled){
		this.refLevelIcon	= refLevelIcon;
		this.bmpIcon		= bmpIcon;
		this.bmpIconOrg		= bmpIcon;
		this.bmpIconDisabled	= bmpIconDisabled;
		this.bmpIconDisabledOrg	= bmpIconDisabled;
		this.bmpWinDetail	= null;
		this.bmpIconWin		= null;
		this.roundIcon		= true;
		this.textIcon		= textIcon;
		this.enabled		= enabled;
		this.visible		= true;
		this.winLevel		= false;
		this.statusIcon		= STATUS_READY;
		// Size is fixed from this bitmap, so bmpIcon must not be null. Later rounding or win
		// images never change width or height.
		this.width			= bmpIcon.getWidth();
		this.height			= bmpIcon.getHeight();
		this.x				= -1;
		this.y				= -1;
	}
	
	public String getRefLevelIcon(){
		return this.refLevelIcon;
	}

	public Bitmap getBitmap(){
		// An enabled icon of a won level shows the win image if one was built, otherwise the
		// normal icon. A disabled icon shows bmpIconDisabled, which may be null.
		return this.enabled ? (this.isWinLevel()&&this.bmpIconWin!=null?this.bmpIconWin:this.bmpIcon) : this.bmpIconDisabled;
	}
	
	public LevelIcon setRoundBitmap(boolean round){
		if(round){
			this.bmpIcon		= LevelIconsController.getBitmapRound(this.bmpIconOrg, 15, 15);
			this.bmpIconDisabled= this.bmpIconDisabledOrg==null ? null : LevelIconsController.getBitmapRound(this.bmpIconDisabledOrg, 15, 15);
		} else {
			this.bmpIcon		= this.bmpIconOrg;
			this.bmpIconDisabled= this.bmpIconDisabledOrg;
		}
		// The win image exists only if setBitmapWinDetail was called before this. It is rebuilt
		// from the current icon each time, with offsets equal to icon size minus detail size: a
		// 100x100 icon with a 30x30 detail gives 70, 70.
		if(this.bmpIcon!=null&&this.bmpWinDetail!=null){
			// The old win image is recycled before it is replaced.
			if(this.bmpIconWin!=null)
				this.bmpIconWin.recycle();
			this.bmpIconWin		= LevelIconsController.addBitmapDetail(this.bmpIcon, this.bmpWinDetail, this.bmpIcon.getWidth()-this.bmpWinDetail.getWidth(), this.bmpIcon.getHeight()-this.bmpWinDetail.getHeight());
		}
		return this;
	}
	
	public LevelIcon setBitmapWinDetail(Bitmap bmpButton){
		this.bmpWinDetail	= bmpButton;
		return this;
	}

	public Bitmap getBitmapEnabled(){
		return this.bmpIcon;
	}

	public Bitmap getBitmapDisabled(){
		return this.bmpIconDisabled;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}

	public int getWidth(){
		return this.width;
	}

	public int getHeight(){
		return this.height;
	}
	
	public void setXY(int x, int y){
		this.x	= x;
		this.y	= y;
	}
	
	public int getX(){
		return this.x;
	}
	public int getY(){
		return this.y;
	}
	public Rect getRect(){
		// Returns null only when both coordinates are negative, as with the starting -1,-1.
		// setXY(-1, 5) still gives a rectangle.
		if(this.x<0&&this.y<0){
			return null;
		}
		return new Rect(this.x, this.y, this.x+this.width, this.y+this.height);
	}
	
	public LevelIcon setVisible(boolean visible){
		this.visible	= visible;
		return this;
	}

	public boolean isVisible(){
		return this.visible;
	}
	
	public boolean isWinLevel(){
		return this.winLevel;
	}
	
	public LevelIcon setWinLevel(boolean win){
		this.winLevel	= win;
		return this;
	}
	
	public LevelIcon enable(boolean enabled){
		this.enabled	= enabled;
		return this;
	}
	
	public void enableInvert(){
		this.enabled	= !this.enabled;
	}

	/**
	 * Only the disabled source is replaced. The displayed disabled bitmap changes on the next
	 * setRoundBitmap call.
	 */
	public LevelIcon setBitmapDisabledGray(){
		this.bmpIconDisabledOrg	= ResourceBuilder.createBitmapGray(bmpIconOrg);
		return this;
	}
	
	/**
	 * A tap inside the icon flips its enabled state and returns true. The action value is not
	 * used.
	 */
	public boolean onTouchEvent(int action, int x, int y){
		boolean		result	= false;
		Rect		rectValid	= getRect();
		if(rectValid != null && rectValid.contains(x, y)){
			this.enableInvert();
			result	= true;
		}
		return result;
	}

	public boolean contains(int xTable, int yTable){
		Rect		rectArea	= this.getRect();
		if (rectArea == null) {
			return false;
		}
		return rectArea.contains(xTable, yTable);
	}

	/**
	 * After this, getBitmap returns null whatever the flags are, so the icon must not be drawn
	 * again.
	 */
	public void removeIcon(){
		if(this.bmpIcon!=null)this.bmpIcon.recycle();
		if(this.bmpIconOrg!=null)this.bmpIconOrg.recycle();
		if(this.bmpIconDisabled!=null)this.bmpIconDisabled.recycle();
		if(this.bmpIconDisabledOrg!=null)this.bmpIconDisabledOrg.recycle();
		if(this.bmpWinDetail!=null)this.bmpWinDetail.recycle();
		if(this.bmpIconWin!=null)this.bmpIconWin.recycle();
		this.bmpIcon		= null;
		this.bmpIconOrg		= null;
		this.bmpIconDisabled= null;
		this.bmpIconDisabledOrg= null;
		this.bmpWinDetail	= null;
		this.bmpIconWin		= null;
	}
	
}
