/*
 * Unit tests of PuzzleBlockMove, the slide of one tile, without Android: dragging with moveX and
 * moveY, releasing by calling moveAuto until it returns false, and tapping with moveAutoToVoid.
 * With a last argument of 100, a tile at column 1 starts with its corner at 100, as the first drag
 * shows.
 */
package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PuzzleBlockMoveTest
{
	private static void settle(PuzzleBlockMove move)
	{
		// Calls moveAuto until it returns false; more than 21 true results fail the test instead
		// of spinning.
		for (int step = 0; move.moveAuto(); step++)
			if (step > 20)
				throw new AssertionError("the block never settles");
	}
	
	@Test
	public void dragStaysInsideItsCellAndTheNeighbourItFirstMovesTo()
	{
		PuzzleBlockMove move = new PuzzleBlockMove(7, 1, 0, 150, 50, 100);
		// -30 from corner 100 gives 70; larger drags are clamped between 0, the neighbour cell,
		// and 100, its own cell.
		move.moveX(-30);
		assertEquals(70, move.getCornerX());
		move.moveX(-200);
		assertEquals(0, move.getCornerX());
		move.moveX(500);
		assertEquals(100, move.getCornerX());
		// A horizontal drag leaves the y corner at 0.
		assertEquals(0, move.getCornerY());
	}
	
	@Test
	public void zeroMoveBeforeADirectionLeavesTheBlockInItsCell()
	{
		PuzzleBlockMove move = new PuzzleBlockMove(7, 1, 1, 150, 150, 100);
		move.moveX(0);
		move.moveY(0);
		assertEquals(100, move.getCornerX());
		assertEquals(100, move.getCornerY());
		// Moves of zero set no direction, so neither axis counts as moved.
		assertFalse(move.isMovedX() || move.isMovedY());
	}
	
	@Test
	public void releaseSnapsToTheNearerCell()
	{
		PuzzleBlockMove back = new PuzzleBlockMove(7, 1, 0, 150, 50, 100);
		// -40 leaves the corner at 60, nearer 100, so it returns to cell 1; -60 leaves 40, nearer
		// 0, so it ends in cell 0.
		back.moveX(-40);
		settle(back);
		assertEquals(1, back.getGridFinalX());
		PuzzleBlockMove over = new PuzzleBlockMove(7, 1, 0, 150, 50, 100);
		over.moveX(-60);
		settle(over);
		assertEquals(0, over.getGridFinalX());
	}
	
	@Test
	public void tapGoesAllTheWayToTheSideItWasNudgedTo()
	{
		PuzzleBlockMove move = new PuzzleBlockMove(3, 0, 0, 50, 50, 100);
		// A one-pixel nudge down sets the direction; after resetTouchXY, moveAutoToVoid carries
		// the tile the whole cell down to row 1.
		move.moveY(1);
		move.resetTouchXY();
		move.moveAutoToVoid();
		settle(move);
		assertEquals(1, move.getGridFinalY());
		assertEquals(0, move.getGridFinalX());
	}
}
