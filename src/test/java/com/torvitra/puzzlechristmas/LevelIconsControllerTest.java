/*
 * Tests of LevelIconsController without any view: touches go straight to onTouchEvent, animation
 * is stepped by calling onRun until it reports false, and the page index shows whether a drag or
 * an arrow tap turned the page.
 */
package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
	private static void drag(LevelIconsController icons, int fromX, int toX, int y)
	{
		long now = SystemClock.uptimeMillis();
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		icons.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
		// Fails the test if the page is still moving after 100 frames.
		for (int frame = 0; icons.onRun(); frame++)
			assertTrue("the page never settles", frame < 100);
	}
	
	/**
	 * Ten 50 px icons and these arrows on a 300x400 screen, not yet disposed.
	 */
	private static LevelIconsController tenIcons(LevelAuxIcon... arrows)
	{
		LevelIconsController icons = new LevelIconsController(RuntimeEnvironment.getApplication(), null);
		// disposeIcons, left to each test, lays these out; at 8 a page, ten icons fill two pages.
		for (int idx = 0; idx < 10; idx++)
			icons.addLevelIcon(new LevelIcon(String.valueOf(idx), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), true));
		for (LevelAuxIcon arrow : arrows)
			icons.addLevelAuxIcon(arrow);
		Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		icons.setPagesCircleImages(dot, dot);
		icons.setDisposition(300, 400, new Rect(10, 10, 290, 130), 10);
		return icons;
	}
	
	@Test
	public void dragPastAHundredPixelsTurnsThePageAndNeverPastTheEnds()
	{
		LevelIconsController icons = tenIcons();
		icons.addGroundImage(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
		icons.disposeIcons(300, 400);
		assertEquals("4 icons a row, 2 rows a page", 2, icons.getNumPages());
		
		// A 50 px drag is under the turning distance and keeps page 0; 200 px to the left turns to
		// page 1.
		drag(icons, 200, 150, 5);
		assertEquals(0, icons.getIdxActPage());
		drag(icons, 250, 50, 5);
		assertEquals(1, icons.getIdxActPage());
		// Further drags past the last or first page leave the index where it is.
		drag(icons, 250, 50, 5);
		assertEquals(1, icons.getIdxActPage());
		drag(icons, 50, 250, 5);
		assertEquals(0, icons.getIdxActPage());
		drag(icons, 50, 250, 5);
		assertEquals(0, icons.getIdxActPage());
	}
	
	@Test
	public void arrowTapsTurnThePageThoughTheFingerMovesAndPagesNeedNoGround()
	{
		LevelAuxIcon left = new LevelAuxIcon("arrowLeft", null, true).addBitmapIconEnabled(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).nextBitmap();
		LevelAuxIcon right = new LevelAuxIcon("arrowRight", null, true).addBitmapIconEnabled(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).nextBitmap();
		LevelIconsController icons = tenIcons(left, right);
		icons.disposeIcons(300, 400);
		
		// A 3 px movement over an arrow still counts as a tap: the right arrow gives page 1 and
		// the left one page 0, with no ground image added.
		drag(icons, right.getX() + 20, right.getX() + 23, right.getY() + 20);
		assertEquals(1, icons.getIdxActPage());
		drag(icons, left.getX() + 20, left.getX() + 17, left.getY() + 20);
		assertEquals(0, icons.getIdxActPage());
	}
	
	@Test
	public void groundsAreDrawnOnlyWhileSetAndAScaleToTheSameHeightKeepsTheImage()
	{
		LevelIconsPage page = new LevelIconsPage("1");
		page.setScreenSize(300, 400);
		page.setGroundImage(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
		// Clearing the ground with null must leave onDraw nothing to draw and no failure.
		page.setGroundImage(null);
		page.onDraw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)), new Paint(), 0, true, false);
		
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Index 1 of readImageSize is the height, so the scale keeps the image's own height.
		int height = LevelIconsController.readImageSize(resources, R.drawable.apps)[1];
		// Scaling to the same height must not hand back a recycled bitmap.
		assertFalse(LevelIconsController.loadImageScaleByHeight(resources, R.drawable.apps, height).isRecycled());
	}
}
