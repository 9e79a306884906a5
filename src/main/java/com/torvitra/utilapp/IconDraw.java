/*
 * One tappable bitmap icon placed at x,y, with enabled, disabled and win variants. Original
 * bitmaps are kept beside working copies so setRoundBitmap can rebuild rounded or plain versions,
 * after which the win variant is composited from the working bitmap and a detail image. getBitmap
 * picks a variant from enabled and winLevel, and getRect, contains and onDraw depend on a position
 * that stays -1,-1 until setXY. setBitmapWinDetail and setBitmapDisabledGray only show their
 * effect after a later setRoundBitmap call; removeIcon recycles every bitmap.
 */
package com.torvitra.utilapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class IconDraw {
    public static final int STATUS_DISABLED = -1;
    public static final int STATUS_READY = 0;
    public static final int STATUS_PRESSED = 1;
    private IconTouchReceiver iconTouchReceiver;
    private String refLevelIcon;
    private String textIcon;
    private Bitmap bmpIcon;
    private Bitmap bmpIconOrg;
    private Bitmap bmpIconDisabled;
    private Bitmap bmpIconDisabledOrg;
    private Bitmap bmpWinDetail;
    private Bitmap bmpIconWin;
    private int width;
    private int height;
    private int x;
    private int y;
    private boolean roundIcon;
    private boolean enabled;
    private boolean visible;
    private boolean winLevel;
    private int statusIcon;

    public IconDraw(String refLevelIcon, Bitmap bmpIcon, boolean enabled){
        this(refLevelIcon,bmpIcon,null,null,enabled);
    }

    public IconDraw(String refLevelIcon, Bitmap bmpIcon, String textIcon, boolean enabled){
        this(refLevelIcon,bmpIcon,null,textIcon,enabled);
    }

    public IconDraw(String refLevelIcon, Bitmap bmpIcon, Bitmap bmpIconDisabled, boolean enabled){
        this(refLevelIcon,bmpIcon,bmpIconDisabled,null,enabled);
    }

    /**
     * bmpIcon must not be null, since its size fixes width and height here; later bitmap swaps do
     * not update them. Although roundIcon is true, the working bitmaps are the originals until
     * setRoundBitmap runs.
     */
    public IconDraw(String refLevelIcon, Bitmap bmpIcon, Bitmap bmpIconDisabled, String textIcon, boolean enabled){
        this.refLevelIcon = refLevelIcon;
        this.bmpIcon = bmpIcon;
        this.bmpIconOrg = bmpIcon;
        this.bmpIconDisabled = bmpIconDisabled;
        this.bmpIconDisabledOrg = bmpIconDisabled;
        this.bmpWinDetail = null;
        this.bmpIconWin = null;
        this.roundIcon = true;
        this.textIcon = textIcon;
        this.enabled = enabled;
        this.visible = true;
        this.winLevel = false;
        this.statusIcon = STATUS_READY;
        this.width = bmpIcon.getWidth();
        this.height = bmpIcon.getHeight();
        // -1 marks an unplaced icon: onDraw skips it, and getRect returns null while both stay
        // negative.
        this.x = -1;
        this.y = -1;
    }

    public String getRefIcon() { return this.refLevelIcon; }

    public IconTouchReceiver getIconTouchReceiver(){ return this.iconTouchReceiver; }
    public IconDraw setIconTouchReceiver(IconTouchReceiver iconTouchReceiver){
        this.iconTouchReceiver = iconTouchReceiver;
        return this;
    }

    /**
     * A disabled icon without a disabled bitmap yields null, so onDraw draws nothing for it. The
     * win variant is used only when enabled, winLevel is set and a win bitmap has been built.
     */
    public Bitmap getBitmap(){
        Bitmap bmp = null;
        if(enabled) { if(isWinLevel() && this.bmpIconWin!=null) bmp = this.bmpIconWin; else bmp = this.bmpIcon; }
        else bmp = this.bmpIconDisabled;
        return bmp;
    }

    /**
     * Always rebuilds from the original bitmaps, so repeated calls do not round an already rounded
     * image; a null disabled original keeps the disabled variant null.
     */
    public IconDraw setRoundBitmap(boolean roundIcon){
        if(roundIcon){
            this.bmpIcon = ResourceBuilder.createBitmapRound(this.bmpIconOrg,15,15);
            this.bmpIconDisabled = this.bmpIconDisabledOrg==null ? null : ResourceBuilder.createBitmapRound(this.bmpIconDisabledOrg,15,15);
        }else{
            this.bmpIcon = this.bmpIconOrg;
            this.bmpIconDisabled = this.bmpIconDisabledOrg;
        }
        if(this.bmpIcon!=null && this.bmpWinDetail!=null){
            // The previous win bitmap is recycled before being replaced, so only one is held.
            if(this.bmpIconWin!=null) this.bmpIconWin.recycle();
            // The detail sits in the bottom-right corner: a 100x100 icon with a 30x30 detail
            // places it at 70,70.
            this.bmpIconWin = ResourceBuilder.createBitmapWithDetail(this.bmpIcon,this.bmpWinDetail,this.bmpIcon.getWidth()-this.bmpWinDetail.getWidth(),this.bmpIcon.getHeight()-this.bmpWinDetail.getHeight());
        }
        return this;
    }

    /**
     * Only stores the detail; the win variant appears after the next setRoundBitmap.
     */
    public IconDraw setBitmapWinDetail(Bitmap bmp){
        this.bmpWinDetail = bmp;
        return this;
    }

    public Bitmap getBitmapEnabled() { return this.bmpIcon; }

    public Bitmap getBitmapDisabled() { return this.bmpIconDisabled; }

    public boolean isEnabled() { return enabled; }

    public int getWidth(){ return width; }

    public int getHeight(){ return height; }

    public IconDraw setXY(int x, int y){ this.x = x; this.y = y; return this; }

    public int getX(){ return x; }

    public int getY(){ return y; }

    /**
     * The rect is null only when both coordinates are negative. Right and bottom are x+width and
     * y+height, and Rect.contains excludes those edges, so x=10 with width 50 hits 10..59.
     */
    public Rect getRect() { return (x<0 && y<0) ? null : new Rect(x, y, x + width, y + height); }

    public IconDraw setVisible(boolean visible){ this.visible = visible; return this; }

    public boolean isVisible(){ return this.visible; }

    public boolean isWinLevel(){ return winLevel; }

    public IconDraw setWinLevel(boolean winLevel){ this.winLevel = winLevel; return this; }

    public IconDraw enable(boolean enabled){ this.enabled = enabled; return this; }

    public IconDraw enableInvert(){ this.enabled = !this.enabled; return this; }

    /**
     * Builds the grey version from the enabled original but stores it only as the disabled
     * original, so it is drawn after a later setRoundBitmap.
     */
    public IconDraw setBitmapDisabledGray(){
        bmpIconDisabledOrg = ResourceBuilder.createBitmapGray(bmpIconOrg);
        return this;
    }

    /**
     * touchType is not read; a hit flips enabled, so two taps inside the rect restore the first
     * state.
     */
    public boolean onTouchEvent(int touchType, int xClick, int yClick){
        Rect rect = getRect();
        if(rect!=null && rect.contains(xClick,yClick)){
            enableInvert();
            return true;
        }
        return false;
    }

    /**
     * Unplaced icons are never hit, and drawing offsets do not move this rect.
     */
    public boolean contains(int xClick, int yClick) { Rect rect = getRect(); return (rect==null) ? false : rect.contains(xClick,yClick); }

    public void onDraw(Canvas canvas, Paint paint){ onDraw(canvas,paint,0,0); }

    /**
     * The offsets shift only where the bitmap lands; the unplaced check still uses x and y alone.
     */
    public void onDraw(Canvas canvas, Paint paint, int xOffs, int yOffs){
        Bitmap bmp = getBitmap();
        if(bmp!=null) if(x>-1 && y>-1) canvas.drawBitmap(bmp,x+xOffs,y+yOffs,paint);
    }
    /**
     * After this getBitmap returns null, so the icon no longer draws, though its rect still takes
     * touches.
     */
    public void removeIcon(){
        if(bmpIcon !=null) bmpIcon.recycle();
        if(bmpIconOrg !=null) bmpIconOrg.recycle();
        if(bmpIconDisabled !=null) bmpIconDisabled.recycle();
        if(bmpIconDisabledOrg !=null) bmpIconDisabledOrg.recycle();
        if(bmpWinDetail !=null) bmpWinDetail.recycle();
        if(bmpIconWin !=null) bmpIconWin.recycle();
        bmpIcon = null;
        bmpIconOrg = null;
        bmpIconDisabled = null;
        bmpIconDisabledOrg = null;
        bmpWinDetail = null;
        bmpIconWin = null;
    }
}
