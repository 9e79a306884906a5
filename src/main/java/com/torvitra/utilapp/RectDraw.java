/*
 * Draws one RectF with its own stored Paint, rounded or square by its radii; refRect is its key in
 * IconController.
 */
package com.torvitra.utilapp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectDraw {
    private String refRect;
    private RectF rect;
    private int xRadius = -1;
    private int yRadius = -1;
    private Paint paint;

    public RectDraw(String refRect, RectF rect, int xRadius, int yRadius, Paint paint){
        this.refRect = refRect;
        this.rect = rect;
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.paint = paint;
    }

    public String getRefRect(){ return this.refRect; }

    public void onDraw(Canvas canvas){ onDraw(canvas,this.paint); }

    public void onDraw(Canvas canvas, Paint paint){
        // A negative radius in either direction selects drawRect, while radii 0,0 go to
        // drawRoundRect and still give square corners.
        if(xRadius>-1 && yRadius>-1) canvas.drawRoundRect(rect,xRadius,yRadius,paint);
        else canvas.drawRect(rect,paint);
    }
}
