package com.valtato.wdhaimianpuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtato.wdhaimianpuzzle.audio.AudioManager;
import com.valtato.wdhaimianpuzzle.db.WallpaperDbManager;
import com.valtato.wdhaimianpuzzle.game.Panel;
import com.valtato.wdhaimianpuzzle.game.ResourceLauncher;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does and plays it with real touch events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PuzzleTestCase {

	protected ActivityController<WallpaperPuzzle> mController;
	protected WallpaperPuzzle mPuzzle;

	/**
	 * Starts the app with the first levels completed
	 */
	protected void start(int completed) throws Exception {
		// the app's singletons outlive a test in Robolectric's class loader
		Field adapter = ImageLevelAdapter.class.getDeclaredField("imageLevelAdapter");
		adapter.setAccessible(true);
		// The field is static, so the receiver passed to set is null.
		adapter.set(null, null);
		WallpaperDbManager.initWallpaperDbManager(RuntimeEnvironment.getApplication());
		// Saves ids 0 to completed-1, so the puzzle opens at level completed+1 of 50.
		for (int i = 0; i < completed; i++) {
			WallpaperDbManager.saveItem(i);
		}
		mController = Robolectric.buildActivity(WallpaperPuzzle.class).setup();
		mPuzzle = mController.get();
		showPanel();
	}

	/**
	 * Waits for the panel's layout, then creates its surface as Android does
	 */
	protected void showPanel() throws InterruptedException {
		final LinearLayout puzzle = (LinearLayout) mPuzzle.findViewById(R.id.puzzle);
		// The Panel is added to the layout later, and touches need its width and height.
		await(() -> puzzle.getChildCount() > 0 && puzzle.getChildAt(0).getWidth() > 0);
		// Called by hand, with the holder that CanvasSurfaceView supplies.
		panel().surfaceCreated(panel().getHolder());
	}

	protected Panel panel() {
		return (Panel) ((LinearLayout) mPuzzle.findViewById(R.id.puzzle)).getChildAt(0);
	}

	protected static String level(Activity activity) {
		return ((TextView) activity.findViewById(R.id.puzzleLevel)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, as background work posts to it
	 */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about 5 s, and the assert then fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Drags the piece at one board position onto the piece at another
	 */
	protected void drag(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	/**
	 * Touches the middle of the piece at the board position
	 */
	protected void touch(int action, int position) {
		Panel panel = panel();
		// The board is square, so 9 pieces give 3 per side.
		int quantity = (int) Math.sqrt(panel.getShuffleBitmap().size());
		// Takes the piece size from the portrait cache, so these tests assume portrait and a
		// filled cache.
		Bitmap piece = (Bitmap) ResourceLauncher.getBitmapsShufflePortrait().get(0);
		// Centers the grid and picks the piece's middle; for example, with a 480 wide panel, 100
		// wide pieces and 3 per side: (480-300)/2 + 100*1 + 50 = 240 for position 4.
		int x = (panel.getWidth() - piece.getWidth() * quantity) / 2
				+ piece.getWidth() * (position % quantity) + piece.getWidth() / 2;
		int y = (panel.getHeight() - piece.getHeight() * quantity) / 2
				+ piece.getHeight() * (position / quantity) + piece.getHeight() / 2;
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Drags each piece to its place
	 */
	protected void solve() {
		// This is the live list, so it changes with every drag.
		List board = panel().getShuffleBitmap();
		for (int position = 0; position < board.size(); position++) {
			if (!board.get(position).equals(position)) {
				// Brings id position into place, and earlier positions stay fixed, so it takes at
				// most n-1 drags.
				drag(board.indexOf(position), position);
			}
		}
	}

	protected static ShadowSoundPool sounds() throws Exception {
		Field soundPool = AudioManager.class.getDeclaredField("mSoundPool");
		soundPool.setAccessible(true);
		// The field is static, so get takes null.
		return shadowOf((SoundPool) soundPool.get(null));
	}
}
