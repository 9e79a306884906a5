/*
 * Robolectric tests that play the puzzle as a user would: Play helpers start a game and wait for
 * the stir, then send touches and button presses to GameViewPuzzlet, while the checks read
 * GamePagePlay fields by name and the JSON that getJsonGame saves.
 */
package com.torvitra.puzzlechristmas;

import static com.torvitra.puzzlechristmas.Play.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest
{
	private static JsonObject saved(GamePagePlay page)
	{
		// Reading the saved form shows actScore and actScreen as they would be stored.
		return JsonParser.parseString(page.getJsonGame()).getAsJsonObject();
	}
	
	@Test
	public void stirredPictureSolvedByTapsScoresAndTurnsGreen() throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		GameViewPuzzlet view = Play.gameView(activity);
		assertFalse((boolean)get(page, "isComplet"));
		assertFalse((boolean)get(page, "isResolved"));
		
		int moves = Play.solve(view, page);
		
		// The expected rule is 100 per stir step less 50 per move, never below 0: 20 steps and 30
		// moves give 2000 - 1500 = 500.
		long expected = Math.max(0, (int)get(page, "disorderSteps") * 100 - moves * 50);
		assertTrue((boolean)get(page, "isResolved"));
		assertEquals(moves, (int)get(page, "countMovings"));
		assertEquals(expected, saved(page).get("actScore").getAsLong());
		// vecResolveds keeps the score of picture 0 in its first slot.
		assertEquals((int)expected, (int)((Vector<Integer>)get(page, "vecResolveds")).get(0));
	}
	
	@Test
	public void dragOverHalfABlockSlidesTheTileIntoTheVoid() throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		GameViewPuzzlet view = Play.gameView(activity);
		Vector<int[]> movings = get(page, "vecMovings");
		// The last two recorded moves serve as the tile and the void next to it; each holds column
		// then row, while arrPuzzle is indexed row first.
		int[] tile = movings.get(movings.size() - 2);
		int[] voidCell = movings.get(movings.size() - 1);
		int block = get(page, "widthBlock");
		// Centre of the tile: with block 80 and column 2, x is xOffs + 160 + 40.
		int x = (int)get(page, "xOffs") + tile[0] * block + block / 2;
		int y = (int)get(page, "yOffs") + tile[1] * block + block / 2;
		Play.touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The finger moves three quarters of a block toward the void, past the halfway point that
		// makes the tile slide.
		Play.touch(view, MotionEvent.ACTION_MOVE, x + (voidCell[0] - tile[0]) * block * 3 / 4, y + (voidCell[1] - tile[1]) * block * 3 / 4);
		Thread.sleep(600);
		Play.touch(view, MotionEvent.ACTION_UP, x + (voidCell[0] - tile[0]) * block * 3 / 4, y + (voidCell[1] - tile[1]) * block * 3 / 4);
		Play.waitIdle(page);
		
		int[][] grid = get(page, "arrPuzzle");
		// -1 marks the void, which has traded places with the tile after one move.
		assertEquals(-1, grid[tile[1]][tile[0]]);
		assertNotEquals(-1, grid[voidCell[1]][voidCell[0]]);
		assertEquals(1, (int)get(page, "countMovings"));
	}
	
	@Test
	public void resolveUndoesWithoutScoringAndStirShufflesTheSolvedPictureAgain() throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		GameViewPuzzlet view = Play.gameView(activity);
		// Resolve completes the picture without counting it as solved, so no score is saved.
		Play.press(view, page, "buttonResolve");
		Play.waitIdle(page);
		assertTrue((boolean)get(page, "isComplet"));
		assertFalse((boolean)get(page, "isResolved"));
		assertEquals(0, saved(page).get("actScore").getAsLong());
		
		Play.press(view, page, "buttonStir");
		Thread.sleep(50);
		Play.waitIdle(page);
		assertFalse((boolean)get(page, "isComplet"));
		// A new stir opens the picture again and turns scoring back on.
		assertTrue((boolean)get(page, "pointsEnabled"));
	}
	
	@Test
	public void eyeShowsThePictureWhileHeldAndNextPrevChangeIt() throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		GameViewPuzzlet view = Play.gameView(activity);
		PuzzleButton eye = get(page, "buttonEye");
		// The +2 lands just inside the button's top-left corner.
		Play.touch(view, MotionEvent.ACTION_DOWN, eye.getX() + 2, eye.getY() + 2);
		assertTrue((boolean)get(page, "showEye"));
		Play.touch(view, MotionEvent.ACTION_UP, eye.getX() + 2, eye.getY() + 2);
		assertFalse((boolean)get(page, "showEye"));
		
		Play.press(view, page, "buttonNext2");
		// buttonNext2 moves to picture 1 at once; the sleep and waitIdle let the change finish
		// before buttonPrev.
		assertEquals(1, saved(page).get("actScreen").getAsInt());
		Thread.sleep(50);
		Play.waitIdle(page);
		Play.press(view, page, "buttonPrev");
		assertEquals(0, saved(page).get("actScreen").getAsInt());
	}
	
	@Test
	public void levelsPageEnablesSolvedPicturesTurnsPagesAndPlaysTheTappedOne() throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		GameViewPuzzlet view = Play.gameView(activity);
		Play.solve(view, page);
		Play.press(view, page, "buttonMenu");
		assertEquals(GameViewPuzzlet.GAME_PAGE_LEVELS, (int)get(view, "usedPage"));
		LevelIconsController icons = get(get(view, "gamePageLevels"), "levelIconsController");
		// Only the solved picture 0 is enabled among the first two icons.
		assertTrue(icons.getLevelIconByIdx(0).isEnabled());
		assertFalse(icons.getLevelIconByIdx(1).isEnabled());
		
		// A swipe from the right edge to a third of the width turns to page 1; the left arrow then
		// returns to page 0.
		int y = view.getHeight() / 3;
		Play.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 20, y);
		Play.touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 3, y);
		Play.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 3, y);
		Play.waitFor("the next page", () -> icons.getIdxActPage() == 1);
		java.util.Map<String, LevelAuxIcon> arrows = get(icons, "mapLevelAuxIcons");
		LevelAuxIcon left = arrows.get("arrowLeft");
		Play.tap(view, left.getX() + 2, left.getY() + 2);
		Play.waitFor("the arrow back to the first page", () -> icons.getIdxActPage() == 0);
		
		LevelIcon third = icons.getLevelIconByIdx(2);
		Play.tap(view, third.getX() + 2, third.getY() + 2);
		// Tapping the third icon goes back to the play page on picture 2.
		assertEquals(GameViewPuzzlet.GAME_PAGE_PLAY, (int)get(view, "usedPage"));
		assertEquals(2, saved(page).get("actScreen").getAsInt());
	}
}
