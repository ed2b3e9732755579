/*
 * Keeps bitmaps and drawables in static fields: an input image, its portrait and landscape copies,
 * background bitmaps and drawables, a list of bitmaps and two maps whose values are bitmaps.
 * Callers store objects through the setters and read them back through the getters, so every user
 * of the class shares the same objects. invalidateResources recycles and nulls the image copies,
 * the list and the maps. It leaves the background bitmaps and drawables in place until a setter
 * replaces them.
 */
package com.valtato.wdhaimianpuzzle.game;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResourceLauncher {

	private static Bitmap mScratch; // the original input image
	private static Bitmap mScratchPortrait; // the original Bitmap after
											// resizing according to Portrait
											// orientation
	private static Bitmap mScratchLandscape; // the original Bitmap after
											// resizing according to Landscape
											// orientation
	private static Bitmap mBackgroundPortrait;
	/**
	 * Neither background bitmap is touched by invalidateResources, so both stay set across resets.
	 */
	private static Bitmap mBackgroundLandscape;

	/**
	 * Raw List: clearBitmaps casts each element to Bitmap, so any other element type throws
	 * ClassCastException during invalidateResources.
	 */
	private static List mBitmapsCut;
	/**
	 * Raw Maps: only their values are cast to Bitmap and recycled; keys are never inspected.
	 */
	private static Map mBitmapsShuffleLandscape;
	private static Map mBitmapsShufflePortrait;
	/**
	 * The drawables are only stored and returned; nothing in this class clears them.
	 */
	private static Drawable mBackgroundMenu;
	private static Drawable mBackgroundPuzzleMenuLandscape;
	private static Drawable mBackgroundPuzzleMenuPortrait;
	private static Drawable mBackgroundPuzzleBottomLandscape;
	private static Drawable mBackgroundPuzzleBottomPortrait;
	/**
	 * Recycles each element in place without removing it, so callers clear the collection
	 * afterwards. An empty collection does nothing, and a null element throws NullPointerException
	 * on recycle.
	 */
	private static void clearBitmaps(Collection bitmaps){
		for (Iterator iterator = bitmaps.iterator(); iterator.hasNext();) {
			Bitmap bitmap = (Bitmap) iterator.next();
			bitmap.recycle();
		}
	}
	/**
	 * Each getter returns what its setter last stored. It returns null before any set, or after
	 * invalidateResources for the fields that method clears.
	 */
	public static Bitmap getBackgroundLandscape() {
		return mBackgroundLandscape;
	}

	public static Drawable getBackgroundMenu() {
		return mBackgroundMenu;
	}

	public static Bitmap getBackgroundPortrait() {
		return mBackgroundPortrait;
	}

	public static Drawable getBackgroundPuzzleBottomLandscape() {
		return mBackgroundPuzzleBottomLandscape;
	}

	public static Drawable getBackgroundPuzzleBottomPortrait() {
		return mBackgroundPuzzleBottomPortrait;
	}

	public static Drawable getBackgroundPuzzleMenuLandscape() {
		return mBackgroundPuzzleMenuLandscape;
	}

	public static Drawable getBackgroundPuzzleMenuPortrait() {
		return mBackgroundPuzzleMenuPortrait;
	}

	public static List getBitmapsCut() {
		return mBitmapsCut;
	}

	public static Map getBitmapsShuffleLandscape() {
		return mBitmapsShuffleLandscape;
	}

	public static Map getBitmapsShufflePortrait() {
		return mBitmapsShufflePortrait;
	}

	public static Bitmap getScratch() {
		return mScratch;
	}

	public static Bitmap getScratchLandscape() {
		return mScratchLandscape;
	}

	public static Bitmap getScratchPortrait() {
		return mScratchPortrait;
	}

	/**
	 * Every step is null-guarded, so calling this twice, or before anything was set, does nothing.
	 */
	public static void invalidateResources() {
		if (mScratch != null) {
			// The input image is only dropped, not recycled, unlike the resized copies below.
			mScratch = null;
		}
		if (mScratchPortrait != null) {
			mScratchPortrait.recycle();
			mScratchPortrait = null;
		}
		if (mScratchLandscape != null) {
			mScratchLandscape.recycle();
			mScratchLandscape = null;
		}
		if (mBitmapsCut != null) {
			// Recycling must come before clear, since afterwards the list no longer reaches the
			// bitmaps; a caller still holding this list sees it emptied.
			clearBitmaps(mBitmapsCut);
			mBitmapsCut.clear();
			mBitmapsCut = null;
		}
		if (mBitmapsShufflePortrait != null) {
			// Same sequence for each map: recycle the values, empty the map, then drop the field.
			clearBitmaps(mBitmapsShufflePortrait.values());
			mBitmapsShufflePortrait.clear();
			mBitmapsShufflePortrait = null;
		}
		if (mBitmapsShuffleLandscape != null) {
			clearBitmaps(mBitmapsShuffleLandscape.values());
			mBitmapsShuffleLandscape.clear();
			mBitmapsShuffleLandscape = null;
		}
	}

	/**
	 * Setters store the given reference as is; a previously stored object is neither recycled nor
	 * copied.
	 */
	public static void setBackgroundLandscape(Bitmap backgroundLandscape) {
		mBackgroundLandscape = backgroundLandscape;
	}

	public static void setBackgroundMenu(Drawable backgroundMenu) {
		mBackgroundMenu = backgroundMenu;

	}

	public static void setBackgroundPortrait(Bitmap backgroundPortrait) {
		mBackgroundPortrait = backgroundPortrait;
	}

	public static void setBackgroundPuzzleBottomLandscape(
			Drawable backgroundPuzzleBottomLandscape) {
		mBackgroundPuzzleBottomLandscape = backgroundPuzzleBottomLandscape;
	}

	public static void setBackgroundPuzzleBottomPortrait(
			Drawable backgroundPuzzleBottomPortrait) {
		mBackgroundPuzzleBottomPortrait = backgroundPuzzleBottomPortrait;
	}

	public static void setBackgroundPuzzleMenuLandscape(
			Drawable backgroundPuzzleMenuLandscape) {
		mBackgroundPuzzleMenuLandscape = backgroundPuzzleMenuLandscape;
	}

	public static void setBackgroundPuzzleMenuPortrait(
			Drawable backgroundPuzzleMenuPortrait) {
		mBackgroundPuzzleMenuPortrait = backgroundPuzzleMenuPortrait;
	}

	/**
	 * invalidateResources later empties this same list object, so the caller's own reference to it
	 * is affected too.
	 */
	public static void setBitmapsCut(List bitmapsCut) {
		mBitmapsCut = bitmapsCut;
	}

	/**
	 * Like the list, the map passed here is emptied in place by invalidateResources.
	 */
	public static void setBitmapsShuffleLandscape(Map shuffleLandscape) {
		mBitmapsShuffleLandscape = shuffleLandscape;
	}

	public static void setBitmapsShufflePortrait(Map shufflePortrait) {
		mBitmapsShufflePortrait = shufflePortrait;
	}

	/**
	 * This bitmap is never recycled by invalidateResources, only released from the field.
	 */
	public static void setScratch(Bitmap scratch) {
		mScratch = scratch;
	}

	public static void setScratchLandscape(Bitmap scratchLandscape) {
		mScratchLandscape = scratchLandscape;
	}

	public static void setScratchPortrait(Bitmap scratchPortrait) {
		mScratchPortrait = scratchPortrait;
	}
}
