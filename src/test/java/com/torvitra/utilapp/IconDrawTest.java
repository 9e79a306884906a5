/*
 * Checks that rounding works on an icon that has no disabled bitmap: IconDraw created with true
 * keeps its 40 px enabled bitmap and a null disabled one, and a LevelIcon created with false
 * returns null from getBitmap after rounding.
 */
package com.torvitra.utilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.torvitra.puzzlechristmas.LevelIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconDrawTest
{
	@Test
	public void iconWithoutADisabledBitmapCanBeRounded()
	{
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		IconDraw icon = new IconDraw("icon", bmp, true).setRoundBitmap(true);
		assertEquals(40, icon.getBitmapEnabled().getWidth());
		assertNull(icon.getBitmapDisabled());
		LevelIcon levelIcon = new LevelIcon("level", bmp, false).setRoundBitmap(true);
		assertNull(levelIcon.getBitmap());
	}
}
