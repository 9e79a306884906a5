/*
 * Declares a touchable drawable: a ref, a touch receiver, hit-testing and three drawing forms;
 * setIconTouchReceiver returns IconDraw for chaining.
 */
package com.torvitra.utilapp;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IconInterface {

    String getRef();

    IconDraw setIconTouchReceiver(IconTouchReceiver iconTouchReceiver);

    IconTouchReceiver getIconTouchReceiver();

    boolean onTouchEvent(int touchType, int xClick, int yClick);

    boolean contains(int xClick, int yClick);

    void onDraw(Canvas canvas);

    void onDraw(Canvas canvas, Paint paint);

    void onDraw(Canvas canvas, Paint paint, int xOffs, int yOffs);
}
