package com.valtato.wdhaimianpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPuzzleTest extends PuzzleTestCase {

	/**
	 * The start, as the README's start command runs it: -Dcompleted=N saves
	 * levels 1 to N in the database first
	 */
	@Test
	public void start() throws Exception {
		int completed = Integer.getInteger("completed", 0);
		start(completed);
		List board = panel().getShuffleBitmap();
		System.out.println("Level " + level(mPuzzle) + ", board " + board);

		int quantity = completed < 10 ? 3 : completed < 25 ? 4 : completed < 40 ? 5 : 6;
		assertEquals((completed + 1) + "/50", level(mPuzzle));
		List<Integer> ordered = new ArrayList<Integer>();
		for (int id = 0; id < quantity * quantity; id++) {
			ordered.add(id);
		}
		assertEquals(ordered.size(), board.size());
		assertTrue(board.containsAll(ordered));
		assertNotEquals(ordered, board);
		assertTrue(sounds().wasResourcePlayed(R.raw.startpuzzle));
	}
}
