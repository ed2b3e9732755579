/*
 * Runs a picture puzzle on a SurfaceView. It loads the level image, cuts it into a square grid of
 * pieces and shows the whole image, scaled and centred, until the first touch. After that first
 * touch it draws the pieces in shuffled order and lets the player drag one piece onto another to
 * swap them. The constructor loads and cuts the image. onSizeChanged computes the layout and
 * background. Each touch event updates the drag state and calls displayAction, which draws through
 * onDraw, where swaps and the completion check happen. Images, pieces and backgrounds are shared
 * through ResourceLauncher's cache, so update must invalidate it before loading another level.
 */
package com.valtato.wdhaimianpuzzle.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtato.wdhaimianpuzzle.ImageLevelAdapter;
import com.valtato.wdhaimianpuzzle.R;
import com.valtato.wdhaimianpuzzle.audio.AudioManager;
import com.valtato.wdhaimianpuzzle.audio.sound.Sound;
import com.valtato.wdhaimianpuzzle.utils.GlobalUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Panel extends SurfaceView implements SurfaceHolder.Callback,
		Serializable {

	private static final String TAG = "Panel";

	private Bitmap mScratch; // the original Bitmap before the game loading
	private Bitmap mScratchResized; // the original Bitmap resized to fit the screen

	private List mBitmaps; // the puzzle pieces cut from the original Bitmap
	private List mShuffleBitmap; // the current order of the puzzle pieces
	/**
	 * Finger position from ACTION_DOWN. It is null while no finger is down, and then the dragged
	 * piece is drawn in its grid cell again.
	 */
	private Integer touchedX, touchedY;
	/**
	 * Release point from ACTION_UP that onDraw has yet to use for a swap. It is set back to null
	 * once the swap is done or a new press starts.
	 */
	private Integer lastX, lastY;
	private Graphic mCurrentGraphic;
	private Bitmap mBackground;
	private int resultWidth, resultHeight;
	private int startPuzzleX;
	/**
	 * Right and bottom edges of the piece grid. They are null until calculateVisualParameters runs
	 * in the started state, and onTouchEvent only reads them in that state.
	 */
	private Integer endPuzzleX;
	private int startPuzzleY;
	private Integer endPuzzleY;
	/**
	 * Top-left offset that centres the whole resized image, which is drawn before the game starts.
	 */
	private int startSquareX, startSquareY;

	private GameStatus mGameStatus = GameStatus.beforeStart;
	private GameType mGameType;

	private MoveBitmap mMoveBitmap;
	private PanelListener mPanelListener;

	private int orientation;

	/**
	 * Set by initPanel so that the next initVisualisation recomputes the layout and background for
	 * the current view size.
	 */
	private boolean isSizeChanged;

	private Activity mContext;

	int screenWidth, screenHeight;

	// A Panel class constructor

	public Panel( Activity context, GameType gameType, int levelNumber) {
		super(context);
		mContext = context;

		initPanel(gameType, levelNumber);

		orientation = GlobalUtils.getOrientation(mContext);

		getHolder().addCallback(this);
		setFocusable(true);
	}

	/**
	 * This method calculates the initial parameters of game
	 * 
	 * 
	 * 
	 * 
	 * 
	 */

	private void calculateVisualParameters() {

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		resultWidth = mScratch.getWidth();
		resultHeight = mScratch.getHeight();

		double ratioX;
		double ratioY;
		// case zoomSquareWidth
		ratioX = (double) resultWidth / screenWidth;
		// The image is shrunk to fit the view with its aspect ratio kept, and it is never
		// enlarged. For example, 1200x800 on a 600x1000 view gives ratioX 2 and so 600x400; ratioY
		// is then 0.4 and leaves that size unchanged.
		if (ratioX > 1) {
			resultWidth = screenWidth;
			resultHeight = (int) (resultHeight / ratioX);
		}
		// case zoomSquareHeight
		ratioY = (double) resultHeight / screenHeight;
		// A second pass is needed because an image can still be too tall after it was fitted to
		// the width.
		if (ratioY > 1) {
			resultHeight = screenHeight;
			resultWidth = (int) (resultWidth / ratioY);
		}

		// These are the factors from original to displayed size, used below to scale each cut
		// piece.
		float scaleWidth = (float) resultWidth / mScratch.getWidth();
		float scaleHeight = (float) resultHeight / mScratch.getHeight();

		startSquareX = (screenWidth - resultWidth) / 2;
		startSquareY = (screenHeight - resultHeight) / 2;

		// The grid layout is only built once play has started, which onTouchEvent triggers by
		// calling this method again after it sets the status.
		if (GameStatus.started.equals(mGameStatus)) {
			Bitmap bmp = (Bitmap) mBitmaps.get(0);

			int zoomedBitmapWidth = (int) (bmp.getWidth() * scaleWidth);
			int zoomedBitmapHeight = (int) (bmp.getHeight() * scaleHeight);

			// The grid can be a little smaller than resultWidth because each piece's width was
			// truncated twice. For example, a 1000-wide image with quantity 3 gives 333-pixel
			// pieces, and at scale 0.6 each becomes 199, so the grid is 597 wide.
			int bitmapsWidth = zoomedBitmapWidth * mGameType.getQuantity();
			int bitmapsHeight = zoomedBitmapHeight * mGameType.getQuantity();

			startPuzzleX = (screenWidth - bitmapsWidth) / 2;
			startPuzzleY = (screenHeight - bitmapsHeight) / 2;

			endPuzzleX = startPuzzleX + bitmapsWidth;
			endPuzzleY = startPuzzleY + bitmapsHeight;

			MoveBitmap.Parameters parameters = new MoveBitmap.Parameters(
					bitmapsWidth, bitmapsHeight, scaleWidth, scaleHeight,
					zoomedBitmapWidth, zoomedBitmapHeight);

			// The first call creates MoveBitmap, either restoring an order given earlier through
			// setShuffleBitmap or shuffling a new one. Later calls only pass the new sizes, so the
			// current order is kept.
			if (mMoveBitmap == null) {
				mMoveBitmap = new MoveBitmap(mBitmaps, parameters);
				if (mShuffleBitmap != null) {
					mMoveBitmap.setShuffleBitmap(mShuffleBitmap);
					mMoveBitmap.setShuffled(true);
				} else {
					mMoveBitmap.shuffle();
				}
			} else {
				mMoveBitmap.setParameters(parameters);
			}
			mMoveBitmap.prepareViewBitmap(orientation);
		}
	}

	/**
	 * This method checks whether the puzzle has been completed or not
	 * 
	 * 
	 * 
	 * 
	 * 
	 */

	private void checkCompleted() {

		// The puzzle counts as solved when every grid cell holds the piece of the same index, that
		// is, when the order list reads 0, 1, 2 and so on.
		boolean isCompleted = true;

		int i = 0;

		for (Iterator iterator = mShuffleBitmap.iterator(); iterator
				.hasNext();) {
			Integer id = (Integer) iterator.next();
			if (!(i == id)) {
				isCompleted = false;
				break;
			}
			i++;
		}
		if (isCompleted) {
			setGameStatus(GameStatus.completed);
		}
	}

	private void cutBitmap() {

		// Pieces are cut once from the full-size image and then reused from the cache.
		mBitmaps = ResourceLauncher.getBitmapsCut();

		if (null == mBitmaps) {
			mBitmaps = new ArrayList();

			int bitmapWidth = mScratch.getWidth();
			int bitmapHeight = mScratch.getHeight();

			fillBitmaps(0, 0, bitmapWidth / mGameType.getQuantity(),
					bitmapHeight / mGameType.getQuantity());
			ResourceLauncher.setBitmapsCut(mBitmaps);
		}
	}

	/**
	 * If either orientation is still missing from the cache, the resized image and background are
	 * rebuilt but stored only under the current orientation. getScratchResized uses resultWidth
	 * and resultHeight, so calculateVisualParameters must run first.
	 */
	private void cutScratch() {

		// check if the mScratch has been loaded before plus check orientation
		if ((null == ResourceLauncher.getScratchPortrait())
				|| (null == ResourceLauncher.getScratchLandscape())) {
			// get and store scratchResized
			mScratchResized = getScratchResized();

			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				ResourceLauncher.setScratchPortrait(mScratchResized);
			} else {
				ResourceLauncher.setScratchLandscape(mScratchResized);
			}
		}
		// if present and check orientation
		else {
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				mScratchResized = ResourceLauncher.getScratchPortrait();
			} else {
				mScratchResized = ResourceLauncher.getScratchLandscape();
			}
		}

		// check if the mBackground has been loaded before plus check orientation
		if ((null == ResourceLauncher.getBackgroundPortrait())
				|| (null == ResourceLauncher.getBackgroundLandscape())) {

			mBackground = ImageLevelAdapter.decodeResource(R.drawable.background_top);
			// The background is scaled to the view's current size, so this needs a laid-out view.
			mBackground = Bitmap.createScaledBitmap(mBackground, getWidth(),
					getHeight(), false);
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				ResourceLauncher.setBackgroundPortrait(mBackground);
			} else {
				ResourceLauncher.setBackgroundLandscape(mBackground);
			}
		}
		// if present and check orientation
		else {
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				mBackground = ResourceLauncher.getBackgroundPortrait();
			} else {
				mBackground = ResourceLauncher.getBackgroundLandscape();
			}
		}
	}

	private void displayAction() {

		// Each call draws one complete frame at once. If onDraw detected completion, the listener
		// is told and the status becomes wallpaper, after which touches only request the next
		// level.
		Canvas canvas = getHolder().lockCanvas(null);
		onDraw(canvas);
		getHolder().unlockCanvasAndPost(canvas);

		if (GameStatus.completed.equals(mGameStatus)) {
			if (mPanelListener != null) {
				mPanelListener.onComplete();
			}
			setGameStatus(GameStatus.wallpaper);
		}
	}

	/**
	 * Cuts pieces recursively in row-major order. After each piece it moves right unless another
	 * piece would pass the width, in which case it starts a new row, and it stops when no row fits
	 * below. For example, 1000x600 with 333x200 pieces wraps after x=666, because 666+666 is more
	 * than 1000, and the leftover 1-pixel column is dropped. The recursion depth equals the number
	 * of pieces.
	 */
	private void fillBitmaps(int x, int y, int width, int height) {

		mBitmaps.add(Bitmap.createBitmap(mScratch, x, y, width, height));
		if ((x + width * 2 > mScratch.getWidth())) {
			if ((y + height * 2 > mScratch.getHeight())) {
				return;
			} else {
				x = 0;
				y = y + height;
			}
		} else {
			x = x + width;
		}

		fillBitmaps(x, y, width, height);
	}

	private Bitmap getScratchResized() {
		return Bitmap.createScaledBitmap(mScratch, resultWidth,
				resultHeight, false);
	}


	/**
	 * This method should be used to initialise the panel
	 * 
	 * 
	 * @param  gameType
	 * @param  levelNumber
	 */
	private void initPanel(GameType gameType, int levelNumber) {

		mGameType = gameType;

		isSizeChanged = true;
		// check if the bitmap has been stored. If it has not then it is necessarily to get from resources
		mScratch = ResourceLauncher.getScratch();

		if (mScratch == null) {
			mScratch = ImageLevelAdapter.getBitmapByPosition(levelNumber);
			ResourceLauncher.setScratch(mScratch);
		}

		cutBitmap();
	}

	private void initVisualisation() {
		// Layout has to come before cutScratch, which scales images to the sizes computed here.
		if (isSizeChanged) {
			calculateVisualParameters();
			cutScratch();
			isSizeChanged = false;
		}
	}

	private void resetLastXY() {
		lastX = null;
		lastY = null;
	}

	private void resetTouchedXY() {
		touchedX = null;
		touchedY = null;
	}

	public GameStatus getGameStatus() {
		return mGameStatus;
	}

	public Bitmap getScratch() {
		return mScratch;
	}
    public List getShuffleBitmap(){
    	return mShuffleBitmap;
	}
	@Override
	public void onDraw(Canvas canvas) {
		// The background is painted first, so the recursive redraw after a swap fully covers the
		// frame drawn before it.
		canvas.drawBitmap(mBackground, 0, 0, null);

		if (GameStatus.started.equals(mGameStatus)) {

			int posX = startPuzzleX;
			int posY = startPuzzleY;
			int x = 0;
			int zoomedBitmapWidth = mMoveBitmap.getParameters()
					.getBitmapWidth();
			int zoomedBitmapHeight = mMoveBitmap.getParameters()
					.getBitmapHeight();

			// In the order list, the index is the grid cell (row-major) and the value is the id of
			// the piece shown there.
			mShuffleBitmap = mMoveBitmap.getShuffleBitmap();

			for (Iterator iterator = mShuffleBitmap.iterator(); iterator
					.hasNext();) {
				Integer id = (Integer) iterator.next();
				Bitmap bitmap = (Bitmap) (mMoveBitmap.getBitmapView().get(id));
				int maxX = posX + zoomedBitmapWidth;
				int maxY = posY + zoomedBitmapHeight;

				// While the finger is down, the piece under the press point is left out of its
				// cell and its bitmap and id are copied into mCurrentGraphic. That copy is drawn
				// at the drag position after the loop.
				if ((touchedX != null) && (touchedY != null) && (posX < touchedX)
						&& (maxX > touchedX) && (posY < touchedY)
						&& (maxY > touchedY)) {
					if (mCurrentGraphic != null) {
						mCurrentGraphic.setBitmap(bitmap);
						mCurrentGraphic.setBitmapId(id);
					}
				} else {
					canvas.drawBitmap(bitmap, posX, posY, null);
				}

				// When a release point lies inside the grid and inside this cell, the dragged
				// piece's id and this cell's id are swapped. The release is then cleared so it
				// only acts once, and the whole frame is drawn again from the new order. The break
				// stops this loop, which is still walking the old order.
				if ((lastX != null) && (lastY != null)) {
					if ((lastX > startPuzzleX) && (lastX < endPuzzleX)
							&& (lastY > startPuzzleY) && (lastY < endPuzzleY)) {
						if ((posX < lastX) && (maxX > lastX) && (posY < lastY)
								&& (maxY > lastY)) {
							if (mCurrentGraphic != null) {
								AudioManager.playSound(Sound.switchpuzzle);
								mMoveBitmap.recalculateShuffle(
										mCurrentGraphic.getBitmapId(), id);

								checkCompleted();
								resetLastXY();
								onDraw(canvas);
								break;
							}
						}
					}
				}

				x = x + 1;

				// After quantity cells the next piece starts a new row at the grid's left edge.
				if (x >= mGameType.getQuantity()) {
					posX = startPuzzleX;
					posY = posY + zoomedBitmapHeight;
					x = 0;
				} else {
					posX = posX + zoomedBitmapWidth;
				}
			}
			if ((mCurrentGraphic != null) && (touchedX != null)
					&& (touchedY != null) && (mCurrentGraphic.getBitmap() != null)) {
				canvas.drawBitmap(mCurrentGraphic.getBitmap(),
						mCurrentGraphic.getTouchedX(), mCurrentGraphic.getTouchedY(), null);
			}
		} else {
			// Before the game starts, the whole resized image is shown centred.
			canvas.drawBitmap(mScratchResized, startSquareX, startSquareY,
					null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initVisualisation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!(GameStatus.beforeStart.equals(mGameStatus))) {
			if (GameStatus.started.equals(mGameStatus)) {
				// A press clears any pending drop, and it only starts a drag when it falls
				// strictly inside the grid.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetLastXY();
					mCurrentGraphic = null;

					touchedX = (int) event.getX();
					touchedY = (int) event.getY();

					if ((touchedX > startPuzzleX) && (touchedX < endPuzzleX)
							&& (touchedY > startPuzzleY)
							&& (touchedY < endPuzzleY)) {
						mCurrentGraphic = new Graphic(touchedX, touchedY);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mCurrentGraphic != null) {
						mCurrentGraphic.setX((int) event.getX());
						mCurrentGraphic.setY((int) event.getY());
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					resetTouchedXY();
					lastX = (int) event.getX();
					lastY = (int) event.getY();
				}
			} else if (GameStatus.wallpaper.equals(getGameStatus())) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPanelListener != null) {
						mPanelListener.onNext();
					}
				}
			}
			// Every event except those in the wallpaper state causes a redraw, which is where
			// swaps and the completion check happen.
			if (!(GameStatus.wallpaper.equals(mGameStatus))) {
				displayAction();
			}

		} else {
			// The first press only starts the game and builds the grid. The shuffled board first
			// appears on the next touch event, such as the matching release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setGameStatus(GameStatus.started);
				calculateVisualParameters();

			}
		}
		return true;
	}

	/**
	 * This method is to set the game status
	 * 
	 * 
	 * 
	 * 
	 * 
	 */

	public void setGameStatus(GameStatus gameStatus) {
		mGameStatus = gameStatus;
	}

	/**
	 * This method is to set the panel listener
	 * 
	 * 
	 * 
	 * 
	 * 
	 */

	public void setPanelListener(PanelListener panelListener) {
		mPanelListener = panelListener;

	}
	public void setShuffleBitmap(List shuffleBitmap){

		mShuffleBitmap = shuffleBitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws the first frame once the surface exists.
		displayAction();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void update(GameType gameType, int levelNumber) {

		ResourceLauncher.invalidateResources();

		// Dropping MoveBitmap and the saved order makes calculateVisualParameters create a new
		// shuffle for the new level.
		mMoveBitmap = null;
		mShuffleBitmap = null;

		mCurrentGraphic = null;

		// initPanel sets isSizeChanged, so the next line recomputes layout and background for the
		// new image while the view keeps its size.
		initPanel(gameType, levelNumber);

		initVisualisation();
		displayAction();
	}
}
