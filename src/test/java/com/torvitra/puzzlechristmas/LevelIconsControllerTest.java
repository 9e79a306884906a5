package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelIconsControllerTest
{
	private static void drag(LevelIconsController icons, int fromX, int toX)
	{
		long now = SystemClock.uptimeMillis();
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 5, 0));
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
		for (int frame = 0; icons.onRun(); frame++)
			assertTrue("the page never settles", frame < 100);
	}
	
	@Test
	public void dragPastAHundredPixelsTurnsThePageAndNeverPastTheEnds()
	{
		LevelIconsController icons = new LevelIconsController(RuntimeEnvironment.getApplication(), null);
		for (int idx = 0; idx < 10; idx++)
			icons.addLevelIcon(new LevelIcon(String.valueOf(idx), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), true));
		icons.addGroundImage(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
		Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		icons.setPagesCircleImages(dot, dot);
		icons.setDisposition(300, 400, new Rect(10, 10, 290, 130), 10);
		icons.disposeIcons(300, 400);
		assertEquals("4 icons a row, 2 rows a page", 2, icons.getNumPages());
		
		drag(icons, 200, 150);
		assertEquals(0, icons.getIdxActPage());
		drag(icons, 250, 50);
		assertEquals(1, icons.getIdxActPage());
		drag(icons, 250, 50);
		assertEquals(1, icons.getIdxActPage());
		drag(icons, 50, 250);
		assertEquals(0, icons.getIdxActPage());
		drag(icons, 50, 250);
		assertEquals(0, icons.getIdxActPage());
	}
}
