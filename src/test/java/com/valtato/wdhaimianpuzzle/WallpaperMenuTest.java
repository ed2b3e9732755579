/*
 * Tests the gallery menu that the puzzle opens. Each test starts the app with some levels
 * completed and opens the menu from the intent that the puzzle's gallery button starts. It then
 * selects a picture and checks the level label, the visibility of the wallpaper and save buttons,
 * the wallpaper dialog, and saving as PNG along with its failure. The puzzle's controller stays
 * alive the whole time, so a test can deliver the menu's answer back to it.
 */
package com.valtato.wdhaimianpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

public class WallpaperMenuTest extends PuzzleTestCase {

	private WallpaperMenu mMenu;

	/**
	 * Clicks the puzzle's gallery button and starts the menu it asks for
	 */
	private void openGallery() {
		click(mPuzzle, R.id.gallery);
		Intent intent = shadowOf(mPuzzle).getNextStartedActivity();
		// Pausing and stopping the puzzle matches the menu covering it, so the same controller can
		// be restarted and resumed later with the menu's intent.
		mController.pause().stop();
		mMenu = Robolectric.buildActivity(WallpaperMenu.class, intent).setup().get();
		idle();
	}

	private void select(int position) {
		((Gallery) mMenu.findViewById(R.id.gallery)).setSelection(position);
		idle();
	}

	@Test
	public void galleryShowsTheUnlockedPicturesAtTheCurrentLevel() throws Exception {
		start(2);
		openGallery();
		Gallery gallery = (Gallery) mMenu.findViewById(R.id.gallery);
		// start(2) saves levels 0 and 1, so the gallery holds those two plus the current one,
		// which is selected at position 2 and labelled "3/50" (position plus one).
		assertEquals(3, gallery.getCount());
		assertEquals(2, gallery.getSelectedItemPosition());
		assertEquals("3/50", level(mMenu));
		// The current level is not completed yet, so both buttons are hidden; selecting position
		// 1, a completed level, shows them.
		assertEquals(View.INVISIBLE, mMenu.findViewById(R.id.wallpaper).getVisibility());
		assertEquals(View.INVISIBLE, mMenu.findViewById(R.id.savesd).getVisibility());

		select(1);
		assertEquals("2/50", level(mMenu));
		assertEquals(View.VISIBLE, mMenu.findViewById(R.id.wallpaper).getVisibility());
		assertEquals(View.VISIBLE, mMenu.findViewById(R.id.savesd).getVisibility());
	}

	@Test
	public void playOpensTheSelectedLevelInThePuzzle() throws Exception {
		start(10);
		openGallery();
		// With ten levels completed, position 2 is the third picture: the puzzle must show "3/50"
		// with 9 pieces, a 3x3 grid.
		select(2);
		click(mMenu, R.id.play);
		Intent intent = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(WallpaperPuzzle.class.getName(), intent.getComponent().getClassName());
		// the running puzzle gets it in onNewIntent
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Masking with the two flags checks that both are set, whatever other flags the intent
		// carries.
		assertEquals(flags, intent.getFlags() & flags);
		// The stopped puzzle receives the intent, then comes back to the front; showPanel waits
		// for the new layout before the board is read.
		mController.newIntent(intent).restart().resume();
		showPanel();
		assertEquals("3/50", level(mPuzzle));
		assertEquals(9, panel().getShuffleBitmap().size());
	}

	@Test
	public void wallpaperYesSetsThePictureAndNoCancels() throws Exception {
		start(1);
		openGallery();
		select(0);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(mMenu);
		click(mMenu, R.id.wallpaper);
		// The negative button only closes the dialog, so no system wallpaper bitmap is set.
		WallpaperMenu.mWallpaperDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(WallpaperMenu.mWallpaperDialog.isShowing());
		assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

		click(mMenu, R.id.wallpaper);
		WallpaperMenu.mWallpaperDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wallpaper is set by background work that posts the toast to the main looper, hence
		// the wait.
		await(() -> ShadowToast.showedToast(mMenu.getString(R.string.wallpaper_set)));
		assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void saveWritesThePictureAsPng() throws Exception {
		start(1);
		openGallery();
		select(0);
		click(mMenu, R.id.savesd);
		String appName = mMenu.getString(R.string.app_name);
		await(() -> ShadowToast.showedToast(mMenu.getString(R.string.savesd_saved, appName)));
		// A single toast means the save reported success once and nothing else.
		assertEquals(1, ShadowToast.shownToastCount());
		byte[] header = new byte[8];
		try (FileInputStream in = new FileInputStream(new File(
				Environment.getExternalStorageDirectory(), appName + "/image_1.png"))) {
			in.read(header);
		}
		// The first eight bytes must match the PNG file signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, header);
	}

	@Test
	public void failedSaveSaysNotSaved() throws Exception {
		start(1);
		openGallery();
		select(0);
		// a file where the folder should be: the picture can't be written
		new File(Environment.getExternalStorageDirectory(), mMenu.getString(R.string.app_name))
				.createNewFile();
		click(mMenu, R.id.savesd);
		await(() -> ShadowToast.showedToast(mMenu.getString(R.string.savesd_nosaved)));
		// Sleeping and idling once more lets any late work post, so the checks cover the progress
		// dialog being closed and no second toast.
		Thread.sleep(100);
		idle();
		assertFalse(WallpaperMenu.mProgressDialog.isShowing());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
