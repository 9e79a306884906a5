/*
 * Callback for code that reacts when a LevelIcon is touched.
 */
package com.torvitra.puzzlechristmas;

public interface LevelIconTouchReceiver {
	
	public abstract void onTouchIcon(LevelIcon levelIcon);

}
