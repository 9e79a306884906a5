/*
 * Helpers that act as the player and inspect the game from tests. get reads private fields by name
 * so tests can check the page's grid, moves and flags; touch, tap, press and tapTile send motion
 * events straight to the game view at pixel points computed from the page's layout fields;
 * waitFor, waitIdle and playAndWaitStir poll those fields, calling Launcher.run between checks.
 * opened and handBack do the system's part between main and the screens it starts, and savedGame
 * with continueWith build a saved game, store it and resume it.
 */
package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What a player does to the game: touches sent to the game view while its timer thread runs, and a
 * look at the page's state.
 */
public class Play
{
	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name)
	{
		// Walks from the object's own class up through its superclasses, so a field declared in a
		// parent is found too; the first class declaring the name wins.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T)field.get(object);
			}
			catch (ReflectiveOperationException e) { }
		// Reached only when no class in the chain gives the field, so a renamed field fails the
		// test with its name.
		throw new AssertionError("no field " + name);
	}
	
	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		// The deadline is 8 seconds of wall time; the condition is checked before any waiting, so
		// one already true returns at once.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean())
		{
			// On time out the assertion message names what was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Launcher.run(20);
		}
	}
	
	public static GameViewPuzzlet gameView(MainActivity activity)
	{
		// The game view is the first child of the surface container; any other child there makes
		// the cast fail.
		return (GameViewPuzzlet)((ViewGroup)activity.findViewById(R.id.surface)).getChildAt(0);
	}
	
	public static void touch(View view, int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and meta state 0; the event goes to onTouchEvent
		// directly, not through dispatch by the parent views.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
	
	public static void back(Activity activity)
	{
		// Calls onKeyDown itself rather than dispatching the key, so only the activity's own
		// handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
	
	public static void tap(View view, int x, int y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
	
	public static void press(View view, GamePagePlay page, String button) throws Exception
	{
		PuzzleButton puzzleButton = get(page, button);
		// Taps the centre of the page's PuzzleButton field of that name, using integer halves of
		// its size.
		tap(view, puzzleButton.getX() + puzzleButton.getWidth() / 2, puzzleButton.getY() + puzzleButton.getHeight() / 2);
	}
	
	/**
	 * Taps the tile at grid cell x,y and waits until its slide ends.
	 */
	public static void tapTile(View view, GamePagePlay page, int x, int y) throws Exception
	{
		int block = get(page, "widthBlock");
		// Cell to pixel is the offset plus the cell times widthBlock plus half a block; with xOffs
		// 10 and widthBlock 100, x 2 becomes 10 + 200 + 50 = 260.
		tap(view, (int)get(page, "xOffs") + x * block + block / 2, (int)get(page, "yOffs") + y * block + block / 2);
		waitIdle(page);
	}
	
	public static void waitIdle(GamePagePlay page) throws Exception
	{
		// The page is at rest when no block is moving and neither runDisorder nor runResolve is
		// set.
		waitFor("the page to rest", () -> get(page, "blockMove") == null && !(boolean)get(page, "runDisorder") && !(boolean)get(page, "runResolve"));
	}
	
	/**
	 * Starts a new game from the main menu and waits until the picture has been stirred.
	 */
	public static GamePagePlay playAndWaitStir(MainActivity activity) throws Exception
	{
		activity.findViewById(R.id.btnPlay).performClick();
		Launcher.run(100);
		GamePagePlay page = get(gameView(activity), "gamePagePlay");
		// The stir is over once scoring is on and no block is moving.
		waitFor("the stir", () -> (boolean)get(page, "pointsEnabled") && get(page, "blockMove") == null);
		return page;
	}
	
	/**
	 * Solves the picture by tapping the tiles that undo the recorded moves, as a player would.
	 */
	public static int solve(View view, GamePagePlay page) throws Exception
	{
		int moves = 0;
		java.util.Vector<int[]> movings = get(page, "vecMovings");
		while (!(boolean)get(page, "isComplet"))
		{
			// Taps the cell held in the entry before the last of vecMovings; with fewer than two
			// entries the get throws.
			int[] previous = movings.get(movings.size() - 2);
			tapTile(view, page, previous[0], previous[1]);
			// The 50th tap fails the test, so a page that never sets isComplet can't loop forever.
			assertTrue("the taps don't solve the picture", ++moves < 50);
		}
		return moves;
	}
	
	/**
	 * Builds the screen that main just started, as the system would.
	 */
	public static <T extends Activity> T opened(MainActivity main, Class<T> screen)
	{
		// Consumes the next started intent, so each call needs a fresh start by main.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built with that same intent and taken through setup, so its getIntent is
		// the request handBack returns to main.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
	
	/**
	 * Hands a finished screen's result back to main through onActivityResult.
	 */
	public static void handBack(MainActivity main, Activity screen)
	{
		// The screen must have finished, normally through one of its buttons, before its result
		// counts.
		assertTrue(screen.isFinishing());
		// The screen's own intent lets main match the result to its request, with the code and
		// data the screen set.
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
	
	/**
	 * A saved game of 3x3 pictures on the last screen: every other screen solved with 100 points,
	 * this grid, and scoring on or off as the save left it.
	 */
	public static String savedGame(String puzzle, int lastScore, boolean pointsEnabled)
	{
		// Screens 0 to 38 get 100 points each, 39 entries, and lastScore then closes the list as
		// screen 39.
		StringBuilder resolveds = new StringBuilder();
		for (int screen = 0; screen < 39; screen++)
			resolveds.append("100,");
		// Totals follow the list: with lastScore 0, actScore and maxScore are 39 × 100 + 0 = 3900.
		return "{\"puzzle\":" + puzzle + ",\"resolveds\":[" + resolveds + lastScore + "],\"size\":3,\"actScreen\":39,"
				+ "\"actScore\":" + (3900 + lastScore) + ",\"maxScore\":" + (3900 + lastScore) + ",\"time\":0,\"pointsEnabled\":" + pointsEnabled + "}";
	}
	
	/**
	 * Starts the app with this saved game and continues it.
	 */
	public static GamePagePlay continueWith(String partida) throws Exception
	{
		// Writes straight to the "MainActivity" preferences before launching, with a max score of
		// 3900; commit writes at once, so the new screen finds the game.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putString(MainActivity.SETTING_PARTIDA, partida).putInt(MainActivity.SETTING_MAX_SCORE, 3900).commit();
		MainActivity activity = Launcher.launch(200).get();
		// Drops the name request started at launch.
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.btnContinue).performClick();
		Launcher.run(200);
		return get(gameView(activity), "gamePagePlay");
	}
}
