/*
 * Restores saved games through Play.continueWith and checks the page built from them: an unsolved
 * grid is locked and keeps its scoring flag, an ordered one is complete, broken JSON starts a
 * fresh ordered 3x3 picture, and a grid solved in one move scores nothing. Page state is read
 * through private fields.
 */
package com.torvitra.puzzlechristmas;

import static com.torvitra.puzzlechristmas.Play.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SavedGameTest
{
	@Test
	public void restoredUnsolvedGridIsLockedWithItsScoringAndAnOrderedOneIsComplete() throws Exception
	{
		// The void is at (1,2) with 7 to its right, one move from solved.
		GamePagePlay page = Play.continueWith(Play.savedGame("[[0,1,2],[3,4,5],[6,-1,7]]", 0, true));
		assertTrue((boolean)get(page, "lockPuzzleInit"));
		assertTrue((boolean)get(page, "pointsEnabled"));
		assertFalse((boolean)get(page, "isComplet"));
		// getJsonGame gives the restored grid back unchanged.
		assertEquals("[[0,1,2],[3,4,5],[6,-1,7]]", JsonParser.parseString(page.getJsonGame()).getAsJsonObject().get("puzzle").toString());
		
		page = Play.continueWith(Play.savedGame("[[0,1,2],[3,4,5],[6,7,-1]]", 0, true));
		// An ordered grid restores complete and unlocked.
		assertFalse((boolean)get(page, "lockPuzzleInit"));
		assertTrue((boolean)get(page, "isComplet"));
	}
	
	@Test
	public void tilesOutOfOrderAreNotComplete() throws Exception
	{
		// 0 and 1 swapped with the void last is still out of order, and pointsEnabled false is
		// restored as saved.
		GamePagePlay page = Play.continueWith(Play.savedGame("[[1,0,2],[3,4,5],[6,7,-1]]", 0, false));
		assertFalse((boolean)get(page, "isComplet"));
		assertFalse((boolean)get(page, "pointsEnabled"));
	}
	
	@Test
	public void brokenSavedGameStartsAFreshPicture() throws Exception
	{
		// The JSON is cut off, so the page falls back to the ordered grid, unlocked.
		GamePagePlay page = Play.continueWith("{\"puzzle\":[[0,1],");
		assertEquals("[[0,1,2],[3,4,5],[6,7,-1]]", JsonParser.parseString(page.getJsonGame()).getAsJsonObject().get("puzzle").toString());
		assertFalse((boolean)get(page, "lockPuzzleInit"));
	}
	
	@Test
	public void solvingInOneMoveScoresNothingAndEndsNoGame() throws Exception
	{
		GamePagePlay page = Play.continueWith(Play.savedGame("[[0,1,2],[3,4,5],[6,-1,7]]", 0, true));
		// Slides 7 left into the void, which solves the grid.
		Play.tapTile(Play.gameView((MainActivity)page.getActivity()), page, 2, 2);
		assertTrue((boolean)get(page, "isResolved"));
		// Screen 39 scores 0, and the max score stays at the 3900 of the other screens.
		assertEquals(0, (int)((Vector<Integer>)get(page, "vecResolveds")).get(39));
		assertEquals(3900, page.getMaxScore());
		Launcher.run(100);
		// No score screen is started after that solve.
		assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
	}
}
