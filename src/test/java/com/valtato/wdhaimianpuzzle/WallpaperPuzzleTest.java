/*
 * Tests the puzzle activity by sending real touches through the base class's helpers and checks
 * the board, the sounds, the stored progress and the buttons around the panel. Each test calls
 * start with a number of completed levels, which sets the level and the grid. The board is the
 * panel's list of piece ids: position i holds the id of the piece drawn there, and a level is
 * solved when every id equals its position.
 */
package com.valtato.wdhaimianpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valtato.wdhaimianpuzzle.audio.Options;
import com.valtato.wdhaimianpuzzle.db.WallpaperDbManager;
import com.valtato.wdhaimianpuzzle.game.GameStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPuzzleTest extends PuzzleTestCase {

	/**
	 * The start, as the README's start command runs it: -Dcompleted=N saves
	 * levels 1 to N in the database first
	 */
	@Test
	public void start() throws Exception {
		// Integer.getInteger reads the system property and gives 0 when it is unset or not a
		// number.
		int completed = Integer.getInteger("completed", 0);
		start(completed);
		List board = panel().getShuffleBitmap();
		System.out.println("Level " + level(mPuzzle) + ", board " + board);

		// Grid side from the completed count: 9 completed gives 3, 10 gives 4 (16 pieces, as in
		// the next-level test), 25 gives 5 and 40 gives 6.
		int quantity = completed < 10 ? 3 : completed < 25 ? 4 : completed < 40 ? 5 : 6;
		assertEquals((completed + 1) + "/50", level(mPuzzle));
		List<Integer> ordered = new ArrayList<Integer>();
		for (int id = 0; id < quantity * quantity; id++) {
			ordered.add(id);
		}
		assertEquals(ordered.size(), board.size());
		assertTrue(board.containsAll(ordered));
		// Equal size plus containsAll makes the board a permutation of the ids, and inequality
		// shows that it was shuffled.
		assertNotEquals(ordered, board);
		assertTrue(sounds().wasResourcePlayed(R.raw.startpuzzle));
	}

	@Test
	public void dragSwapsPiecesAndTheOrderedBoardCompletesTheLevel() throws Exception {
		start(0);
		List board = panel().getShuffleBitmap();
		Object first = board.get(0), second = board.get(1);
		drag(0, 1);
		// The same list object is read after the drag, so the panel swaps the ids in place.
		assertEquals(second, board.get(0));
		assertEquals(first, board.get(1));
		assertTrue(sounds().wasResourcePlayed(R.raw.switchpuzzle));
		// The next button stays hidden until the level is solved.
		assertEquals(View.INVISIBLE, mPuzzle.findViewById(R.id.next).getVisibility());

		solve();
		assertEquals(GameStatus.wallpaper, panel().getGameStatus());
		assertTrue(sounds().wasResourcePlayed(R.raw.levelcompleted));
		// Completing level 1 stores only row 0, and the adapter then counts two pictures, the
		// completed one plus the next.
		assertEquals(Integer.valueOf(0), WallpaperDbManager.getItemById(0));
		assertNull(WallpaperDbManager.getItemById(1));
		assertEquals(2, ImageLevelAdapter.getImageLevelAdapter().getCount());
		assertEquals(View.VISIBLE, mPuzzle.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void nextOpensTheFollowingLevelWithItsGrid() throws Exception {
		start(9);
		assertEquals("10/50", level(mPuzzle));
		solve();
		click(mPuzzle, R.id.next);
		assertEquals("11/50", level(mPuzzle));
		// Solving level 10 makes ten completed, so level 11 uses a 4x4 grid.
		assertEquals(16, panel().getShuffleBitmap().size());
		assertEquals(GameStatus.started, panel().getGameStatus());
		assertEquals(View.INVISIBLE, mPuzzle.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void touchOnTheCompletedLastPictureOpensTheGallery() throws Exception {
		start(49);
		assertEquals("50/50", level(mPuzzle));
		solve();
		// The last level has no following one, so next stays hidden and a touch on the completed
		// picture opens the menu at position 49 instead.
		assertEquals(View.INVISIBLE, mPuzzle.findViewById(R.id.next).getVisibility());
		touch(MotionEvent.ACTION_DOWN, 0);
		Intent gallery = shadowOf(mPuzzle).getNextStartedActivity();
		assertEquals(WallpaperMenu.class.getName(), gallery.getComponent().getClassName());
		assertEquals(49, gallery.getIntExtra(WallpaperMenu.ITEM_POSITION, -1));
	}

	@Test
	public void peekShowsTheWholePictureUntilTapped() throws Exception {
		start(0);
		click(mPuzzle, R.id.peek);
		Dialog peek = ShadowDialog.getLatestDialog();
		assertTrue(peek.isShowing());
		ImageView image = (ImageView) peek.findViewById(R.id.image);
		// assertSame checks that the dialog shows the panel's own bitmap object, not a copy.
		assertSame(panel().getScratch(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		idle();
		assertFalse(peek.isShowing());
	}

	@Test
	public void soundIconFlipsTheMusicOption() throws Exception {
		start(0);
		ImageView sound = (ImageView) mPuzzle.findViewById(R.id.sound);
		click(mPuzzle, R.id.sound);
		assertFalse(Options.getMusic(mPuzzle));
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// Clearing the record first means only sounds played while muted count.
		sounds().clearPlayed();
		drag(0, 1);
		assertFalse(sounds().wasResourcePlayed(R.raw.switchpuzzle));

		click(mPuzzle, R.id.sound);
		assertTrue(Options.getMusic(mPuzzle));
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// The button sound plays on the click that turns music back on, as the option is already
		// on when it is checked.
		assertTrue(sounds().wasResourcePlayed(R.raw.pressbutton));
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		start(0);
		mPuzzle.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(mPuzzle.isFinishing());

		mPuzzle.onBackPressed();
		// The second back press shows the dialog again, and its positive button finishes the
		// activity.
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(mPuzzle.isFinishing());
	}

	@Test
	public void comingBackShowsTheSameBoard() throws Exception {
		start(2);
		drag(0, 1);
		// A copy keeps the order from before the pause, so the comparison holds even if the panel
		// builds a new list when it comes back.
		List before = new ArrayList(panel().getShuffleBitmap());
		mController.pause().stop().restart().resume();
		showPanel();
		assertEquals("3/50", level(mPuzzle));
		assertEquals(before, panel().getShuffleBitmap());
	}
}
