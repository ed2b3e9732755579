package com.valtato.wdhaimianpuzzle.game;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps the board order of the puzzle pieces (a Vector of piece ids) and the
 * pieces scaled to the screen.
 */
public class MoveBitmap {

	/**
	 * The size of the board and of one piece on the screen
	 */
	public static class Parameters {
		private int mBitmapWidth, mBitmapHeight;

		/**
		 * @param bitmapsWidth
		 *            width of the board
		 * @param bitmapsHeight
		 *            height of the board
		 * @param scaleWidth
		 *            horizontal scale of the picture
		 * @param scaleHeight
		 *            vertical scale of the picture
		 * @param bitmapWidth
		 *            width of one piece on the screen
		 * @param bitmapHeight
		 *            height of one piece on the screen
		 */
		public Parameters(int bitmapsWidth, int bitmapsHeight, float scaleWidth,
				float scaleHeight, int bitmapWidth, int bitmapHeight) {
			mBitmapWidth = bitmapWidth;
			mBitmapHeight = bitmapHeight;
		}

		public int getBitmapHeight() {
			return mBitmapHeight;
		}

		public int getBitmapWidth() {
			return mBitmapWidth;
		}
	}

	private List mBitmaps; // the pieces cut from the picture, by id
	private Map mBitmapView; // the pieces scaled to the screen, by id
	private List mShuffleBitmap; // the piece ids in board order
	private Parameters mParameters;
	private boolean mShuffled;

	public MoveBitmap(List bitmaps, Parameters parameters) {
		mBitmaps = bitmaps;
		mParameters = parameters;
		// Ids start in order, so position i holding id i means that piece is in place, and the
		// board stays solved until shuffle runs.
		mShuffleBitmap = new Vector<Integer>();
		for (int id = 0; id < bitmaps.size(); id++) {
			mShuffleBitmap.add(id);
		}
	}

	public Map getBitmapView() {
		return mBitmapView;
	}

	public Parameters getParameters() {
		return mParameters;
	}

	public List getShuffleBitmap() {
		return mShuffleBitmap;
	}

	/**
	 * Scales the pieces to the screen, once for each orientation
	 */
	public void prepareViewBitmap(int orientation) {
		// Scaled pieces are cached per orientation in ResourceLauncher, so rotating back reuses
		// them; rescaling happens only while that cache is null.
		mBitmapView = (Configuration.ORIENTATION_PORTRAIT == orientation)
				? ResourceLauncher.getBitmapsShufflePortrait()
				: ResourceLauncher.getBitmapsShuffleLandscape();
		if (mBitmapView == null) {
			mBitmapView = new HashMap();
			for (int id = 0; id < mBitmaps.size(); id++) {
				// The last argument, false, scales without filtering.
				mBitmapView.put(id, Bitmap.createScaledBitmap((Bitmap) mBitmaps.get(id),
						mParameters.getBitmapWidth(), mParameters.getBitmapHeight(), false));
			}
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				ResourceLauncher.setBitmapsShufflePortrait(mBitmapView);
			} else {
				ResourceLauncher.setBitmapsShuffleLandscape(mBitmapView);
			}
		}
	}

	/**
	 * Swaps the places of two pieces on the board
	 */
	public void recalculateShuffle(int firstId, int secondId) {
		// Swaps by piece id, not by position, so both ids must be on the board; a missing id gives
		// index -1 and swap throws IndexOutOfBoundsException. Equal ids leave the board unchanged.
		Collections.swap(mShuffleBitmap, mShuffleBitmap.indexOf(firstId),
				mShuffleBitmap.indexOf(secondId));
	}

	public void setParameters(Parameters parameters) {
		mParameters = parameters;
	}

	public void setShuffleBitmap(List shuffleBitmap) {
		// The list is kept as given, so later swaps also change the caller's list.
		mShuffleBitmap = shuffleBitmap;
	}

	public void setShuffled(boolean shuffled) {
		mShuffled = shuffled;
	}

	/**
	 * Shuffles the board, unless it is shuffled already
	 */
	public void shuffle() {
		// The flag keeps a board restored through setShuffleBitmap and setShuffled(true) from
		// being shuffled again.
		if (!mShuffled) {
			Collections.shuffle(mShuffleBitmap);
			mShuffled = true;
		}
	}
}
