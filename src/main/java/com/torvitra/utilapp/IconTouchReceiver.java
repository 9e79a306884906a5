/*
 * Callback receiving the touched icon, event and integer coordinates.
 */
package com.torvitra.utilapp;

import android.view.MotionEvent;

public interface IconTouchReceiver {
    public abstract boolean onTouchEvent(IconDraw iconDraw, MotionEvent event, int xClick, int yClick);
}
