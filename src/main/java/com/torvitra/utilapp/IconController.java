/*
 * Manages the icons, rectangles and texts drawn on one view, keeping each both in a TreeMap keyed
 * by its ref for lookup and in a Vector whose insertion order sets drawing and hit-testing. onDraw
 * paints rectangles, then icons, then texts, so each layer covers the one before. A touch goes to
 * the first icon in insertion order whose rect contains it; that icon's own receiver gets it if
 * set, otherwise the controller's.
 */
package com.torvitra.utilapp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class IconController {
    /**
     * Fallback receiver for icons that have no receiver of their own; may be null, in which case a
     * hit is only returned.
     */
    private IconTouchReceiver iconTouchReceiver;
    private int widthView;
    private int heightView;
    private boolean enabled;
    private Map<String,IconDraw> mapIcons;
    private Map<String,TextDraw> mapTexts;
    private Map<String,RectDraw> mapRects;
    private Vector<IconDraw> vecIcons;
    private Vector<TextDraw> vecTexts;
    private Vector<RectDraw> vecRects;

    public IconController(IconTouchReceiver iconTouchReceiver,int widthView, int heightView){
        // Runs the one-argument constructor first so the maps and vectors exist before the size is
        // set.
        this(iconTouchReceiver);
        this.widthView = widthView;
        this.heightView = heightView;
        this.enabled = true;
    }

    public IconController(IconTouchReceiver iconTouchReceiver){
        this.iconTouchReceiver = iconTouchReceiver;
        this.widthView = 0;
        this.heightView = 0;
        this.enabled = true;
        this.mapIcons = new TreeMap<>();
        this.mapTexts = new TreeMap<>();
        this.mapRects = new TreeMap<>();
        this.vecIcons = new Vector<>();
        this.vecTexts = new Vector<>();
        this.vecRects = new Vector<>();
    }

    public IconController setSize(int widthView, int heightView){ this.widthView = widthView; this.heightView = heightView; return this; }
    public int getWidthView(){ return this.widthView; }
    public int getHeightView(){ return this.heightView; }
    public int[] getSize(){ return new int[] { widthView, heightView }; }

    /**
     * The flag is only stored and reported here; touch handling and onDraw in this class do not
     * read it.
     */
    public IconController enable(boolean enabled){ this.enabled = enabled; return this; }
    public boolean isEnabled(){ return this.enabled; }

    /**
     * A second icon with the same ref replaces the map entry but stays in the vector too, so both
     * still draw and take touches while getIcon returns the newer one.
     */
    public IconDraw addIcon(IconDraw iconDraw){
        mapIcons.put(iconDraw.getRefIcon(),iconDraw);
        vecIcons.add(iconDraw);
        return iconDraw;
    }
    public TextDraw addText(TextDraw textDraw){
        mapTexts.put(textDraw.getRefText(), textDraw);
        vecTexts.add(textDraw);
        return textDraw;
    }
    public RectDraw addRect(RectDraw rectDraw){
        mapRects.put(rectDraw.getRefRect(),rectDraw);
        vecRects.add(rectDraw);
        return rectDraw;
    }
    public IconDraw getIcon(String refIcon){ return this.mapIcons.get(refIcon); }
    public TextDraw getText(String refText){ return this.mapTexts.get(refText); }
    public RectDraw getRect(String refRect){ return this.mapRects.get(refRect); }

    /**
     * Recycles each icon's bitmaps, so those IconDraw objects cannot be drawn again; icons and the
     * text draw list start empty, while rectangles and the text map stay.
     */
    public void removeIcons(){
        for(IconDraw iconDraw : vecIcons) iconDraw.removeIcon();
        mapIcons = new TreeMap<>();
        vecIcons = new Vector<>();
        vecTexts = new Vector<>();
    }

    /**
     * True when any icon was hit, whatever the receiver answered.
     */
    public boolean onTouchEvent(MotionEvent event){ return (onTouchEventControl(event,null)!=null); }

    public IconDraw onTouchEventControl(MotionEvent event){ return onTouchEventControl(event,null); }

    /**
     * With ref null every icon is tested; otherwise only icons with that ref. Icons never placed
     * by setXY have no rect and cannot be hit.
     */
    public IconDraw onTouchEventControl(MotionEvent event, String ref){
        int xClick = (int)event.getX();
        int yClick = (int)event.getY();
        for(IconDraw iconDraw : vecIcons){
            if(ref!=null && !ref.equals(iconDraw.getRefIcon())) continue;
            if(iconDraw.contains(xClick,yClick)){
                // The receiver's boolean result is not used; the hit icon is returned either way.
                if(iconDraw.getIconTouchReceiver()!=null) iconDraw.getIconTouchReceiver().onTouchEvent(iconDraw,event,xClick,yClick);
                else if(iconTouchReceiver!=null) iconTouchReceiver.onTouchEvent(iconDraw,event,xClick,yClick);
                return iconDraw;
            }
        }
        return null;
    }

    /**
     * A null paint draws nothing at all; rectangles and texts use their own paint, and only icons
     * use this one.
     */
    public void onDraw(Canvas canvas, Paint paint){
        if(paint!=null){
            for(RectDraw rectDraw : vecRects) rectDraw.onDraw(canvas);
            for(IconDraw iconDraw : vecIcons) iconDraw.onDraw(canvas,paint);
            for(TextDraw textDraw : vecTexts) textDraw.onDraw(canvas);
        }
    }
}
