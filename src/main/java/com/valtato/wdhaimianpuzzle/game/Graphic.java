package com.valtato.wdhaimianpuzzle.game;

import android.graphics.Bitmap;

/**
 * The piece being dragged: its bitmap, its id and where the finger holds it.
 */
public class Graphic {

	private Bitmap mBitmap;
	private Integer mBitmapId;
	private int mX, mY;

	public Graphic(int x, int y) {
		mX = x;
		mY = y;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Integer getBitmapId() {
		return mBitmapId;
	}

	public int getTouchedX() {
		return mX;
	}

	public int getTouchedY() {
		return mY;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setBitmapId(Integer bitmapId) {
		mBitmapId = bitmapId;
	}

	public void setX(int x) {
		mX = x;
	}

	public void setY(int y) {
		mY = y;
	}
}
