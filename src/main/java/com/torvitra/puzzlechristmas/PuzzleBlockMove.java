/*
 * Tracks one puzzle block being dragged out of its grid cell along one axis, in pixels. The corner
 * starts at grid position times sizeBlock. moveX and moveY shift the finger point and the corner
 * together, then clamp them to a range set by the direction of the first movement. moveAuto then
 * slides the block a quarter cell per call until its corner rests on a cell boundary.
 * getGridFinalX and getGridFinalY turn that resting corner back into a grid cell.
 */
package com.torvitra.puzzlechristmas;

public class PuzzleBlockMove {

	private int					idBlock;
	private int					xGrid;
	private int					yGrid;
	private int					xTouch;
	private int					yTouch;
	private int					xMove;
	private int					yMove;

	private int					sizeBlock;
	private int					xCornerIni;
	private int					yCornerIni;
	private int					xCorner;
	private int					yCorner;

	private int					xBaseMin;
	private int					yBaseMin;
	private int					xBaseMax;
	private int					yBaseMax;
	private boolean				autoMove;
	private boolean				autoToVoid;
	private boolean				destroy;
	private long				tsCreate;
	
	public PuzzleBlockMove(int idBlock, int xGrid, int yGrid, int xTouch, int yTouch, int sizeBlock){
		this.idBlock		= idBlock;
		this.xGrid			= xGrid;
		this.yGrid			= yGrid;
		this.xTouch			= xTouch;
		this.yTouch			= yTouch;
		this.xMove			= this.xTouch;
		this.yMove			= this.yTouch;
		
		this.sizeBlock		= sizeBlock;
		this.xCornerIni		= this.xGrid * this.sizeBlock;
		this.yCornerIni		= this.yGrid * this.sizeBlock;
		this.xCorner		= this.xCornerIni;
		this.yCorner		= this.yCornerIni;
		
		this.xBaseMin		= this.xCorner;
		this.yBaseMin		= this.yCorner;
		// -1 means no direction has been chosen yet. The first nonzero corner movement on the axis
		// sets it.
		this.xBaseMax		= -1;
		this.yBaseMax		= -1;
		this.autoMove		= false;
		this.autoToVoid		= false;
		this.destroy		= false;
		
		this.tsCreate		= System.currentTimeMillis();
	}
	
	public int getIdBlock(){
		return this.idBlock;
	}
	
	public int getGridX(){
		return this.xGrid;
	}
	public int getGridY(){
		return this.yGrid;
	}
	public int getMoveX(){
		return this.xMove;
	}
	public int getMoveY(){
		return this.yMove;
	}
	
	public int getGridFinalX(){
		// Integer division: corner 100 with sizeBlock 100 gives cell 1, but a corner left mid-way
		// at 170 also gives 1.
		return this.xCorner / this.sizeBlock;
	}
	public int getGridFinalY(){
		return this.yCorner / this.sizeBlock;
	}

	/**
	 * With sizeBlock 100 and a start corner of 200, a first move of -30 sets the range to
	 * 100..300, which lets the corner sit from 100 to 200. A first move of +40 sets max to 400, so
	 * the corner sits from 200 to 300. In both cases the block travels at most one cell, and only
	 * in the first direction taken. A move that leaves the corner at min keeps max at -1.
	 */
	public void moveX(int xTouchMove){
		this.xMove	+= xTouchMove;
		this.xCorner+= xTouchMove;
		if(this.xCorner < this.xBaseMin && this.xBaseMax<0){
			this.xBaseMax	= this.xBaseMin + this.sizeBlock;
			this.xBaseMin	-= this.sizeBlock;
		}else if(this.xCorner > this.xBaseMin && this.xBaseMax<0){
			this.xBaseMax	= this.xBaseMin + this.sizeBlock*2;
		}
		if(this.xCorner < this.xBaseMin){
			this.xCorner	= this.xBaseMin;
		}
		// The finger position is kept in [min, max-1], once a direction has set max.
		if(this.xMove < this.xBaseMin){
			this.xMove	= this.xBaseMin;
		}
		if(this.xBaseMax>-1 && this.xCorner + this.sizeBlock >= this.xBaseMax){
			this.xCorner	= this.xBaseMax - this.sizeBlock;
		}
		if(this.xBaseMax>-1 && this.xMove >= this.xBaseMax){
			this.xMove	= this.xBaseMax-1;
		}
	}
	public void moveY(int yTouchMove){
		this.yMove	+= yTouchMove;
		this.yCorner+= yTouchMove;
		if(this.yCorner < this.yBaseMin && this.yBaseMax<0){
			this.yBaseMax	= this.yBaseMin + this.sizeBlock;
			this.yBaseMin	-= this.sizeBlock;
		}else if(this.yCorner > this.yBaseMin && this.yBaseMax<0){
			this.yBaseMax	= this.yBaseMin + this.sizeBlock*2;
		}
		if(this.yCorner < this.yBaseMin){
			this.yCorner	= this.yBaseMin;
		}
		if(this.yMove < this.yBaseMin){
			this.yMove	= this.yBaseMin;
		}
		if(this.yBaseMax>-1 && this.yCorner + this.sizeBlock >= this.yBaseMax){
			this.yCorner	= this.yBaseMax - this.sizeBlock;
		}
		if(this.yBaseMax>-1 && this.yMove >= this.yBaseMax){
			this.yMove	= this.yBaseMax-1;
		}
	}
	
	public int getCornerX(){
		return this.xCorner;
	}
	public int getCornerY(){
		return this.yCorner;
	}
	
	public boolean isBlock(int xGrid, int yGrid){
		return this.xGrid == xGrid && this.yGrid == yGrid;
	}
	
	public boolean isMovedX(){
		// Compares the finger point with the touch start, which resetTouchXY may later change.
		return this.xMove != this.xTouch;
	}
	
	public boolean isMovedY(){
		return this.yMove != this.yTouch;
	}
	
	public boolean moveAutoToVoid(){
		this.autoToVoid	= true;
		return this.moveAuto();
	}
	
	/**
	 * Only one axis is handled per call, and x takes priority. Without autoToVoid, a corner of 170
	 * in range 100..300 lies past the half-cell mark 150, so it steps +25 to 195 and 220, then
	 * clamps to 200. At 200, the boundary min+size, the method returns false. With autoToVoid, the
	 * direction comes from comparing the corner with the touch start instead.
	 */
	public boolean moveAuto(){
		boolean		ret	= false;
		// This stays true once any auto move has been requested, even when no step was taken.
		this.autoMove	= true;
		if(this.xMove != this.xTouch){
			if(this.xCorner != this.xBaseMin && this.xCorner != this.xBaseMin + this.sizeBlock){
				if(!this.autoToVoid){
					if(this.xCorner < this.xBaseMin+this.sizeBlock/2){
						this.moveX(-this.sizeBlock/4);
					} else {
						this.moveX(this.sizeBlock/4);
					}
				} else {
					if(this.xCorner<this.xTouch){
						this.moveX(-this.sizeBlock/4);
					} else {
						this.moveX(this.sizeBlock/4);
					}
				}
				ret		= true;
			}
		}else if(this.yMove != this.yTouch){
			if(this.yCorner != this.yBaseMin && this.yCorner != this.yBaseMin + this.sizeBlock){
				if(!this.autoToVoid){
					if(this.yCorner < this.yBaseMin+this.sizeBlock/2){
						this.moveY(-this.sizeBlock/4);
					} else {
						this.moveY(this.sizeBlock/4);
					}
				} else {
					if(this.yCorner<this.yTouch){
						this.moveY(-this.sizeBlock/4);
					} else {
						this.moveY(this.sizeBlock/4);
					}
				}
				ret		= true;
			}
		}
		return ret;
	}
	
	/**
	 * The touch start on the moved axis is replaced by the block's starting corner pixel. This
	 * changes what isMovedX, isMovedY and the autoToVoid direction compare against.
	 */
	public void resetTouchXY(){
		if(this.xMove != this.xTouch){
			this.xTouch	= this.xCornerIni;
		}else if(this.yMove != this.yTouch){
			this.yTouch	= this.yCornerIni;
		}
	}
	
	public boolean isAutoMove(){
		return this.autoMove;
	}

	public long getTsCreate(){
		return this.tsCreate;
	}
	
	/**
	 * This only sets a flag; the block keeps all its other state.
	 */
	public void destroy(){
		this.destroy	= true;
	}
	
	public boolean isDestroyed(){
		return this.destroy;
	}
	
}
