package com.valtato.wdhaimianpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valtato.wdhaimianpuzzle.game.GameType;
import com.valtato.wdhaimianpuzzle.utils.GlobalUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Gallery adapter for the puzzle images.
 */
public class ImageLevelAdapter extends BaseAdapter{
	
	/**
	 * Image Width of the image in the gallery
	 */
	private static final int GALLERY_WIDTH = 120;

	/**
	 * Image Height of the image in the gallery
	 */
	private static final int GALLERY_HEIGHT = 90;

	/**
	 * The prefix of the image resource
	 */
	public static final String IMAGE = "image_";

	/**
	 * The resource type of the images
	 */
	private static final String RES_TYPE = "drawable";

	/**
	 * TAG for the logging
	 */
	private static String TAG = ImageLevelAdapter.class.getSimpleName();

	/**
	 * The collection of all Image ids.
	 */
	private static Integer[] mImageIds;

	/**
	 * An array which stores the GameType of each image
	 * @see GameType
	 */
	private static Integer[] mGameTypes = { 
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x3.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x4.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x5.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal(),
			GameType.x6.getOrdinal() };

	static {
		// One image id slot per entry in mGameTypes, so the two arrays always share indexes. The
		// slots stay null until the first adapter is built and initResources fills them.
		mImageIds = new Integer[mGameTypes.length];
	}

	/**
	 * Static instance of the {@link Context}
	 */
	private static Context mContext;

	/**
	 * The current visible items
	 */
	private int mCount;

	/**
	 * The internal memory image cache
	 */
	private ImageCache mImageCache;

	/**
	 * the background resource
	 */
	private int mGalleryItemBackground;

	/**
	 * Singleton
	 */
	private static ImageLevelAdapter imageLevelAdapter;

	/**
	 * Width of each cell in the gallery
	 */
	private int mWidth;

	/**
	 * Height of each cell in the gallery
	 */
	private int mHeight;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param array
	 *            the type array
	 */
	private ImageLevelAdapter(Context context, TypedArray array, final int limit) {
		mContext = context;
		mCount = limit;

		mImageCache = new ImageCache();

		// Only the first attribute of the TypedArray is read, with 0 if it is missing. The array
		// is recycled here, so the caller must not use it afterwards.
		mGalleryItemBackground = array.getResourceId(0, 0);
		array.recycle();

		initResources();
		
		// One more item is shown than the limit passed in, capped at the number of images. For
		// example, limit 3 shows 4 items, and limit 50 stays at 50.
		if(mCount<mImageIds.length){
			mCount++;
		}
		
		mWidth = GlobalUtils.convertDip(GALLERY_WIDTH);
		mHeight = GlobalUtils.convertDip(GALLERY_HEIGHT);
	}

	/**
	 * Retrieves the bitmap of the resource
	 * 
	 * @param id
	 *            the resource id
	 * 
	 * @return the Bitmap to return
	 */
	public static Bitmap decodeResource(final int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Purgeable decoding lets the pixel memory be reclaimed when memory runs low.
		options.inPurgeable = true;
		// mContext is set by the constructor, so this needs an adapter to exist.
		return BitmapFactory.decodeResource(
				mContext.getResources(), id, options);
	}

	/**
	 * Get the Bitmap by the position inside the gallery
	 * 
	 * @param position
	 *            the position
	 * @return the Bitmap
	 */
	public static Bitmap getBitmapByPosition(final int position) {
		// Requires initImageLevelAdapter to have run first, or the null singleton throws here.
		return getImageLevelAdapter().getImageCache().getImage(position);
	}

	/**
	 * The GameType by the passed position
	 * 
	 * @param position
	 *            the position
	 * @return the {@link GameType}
	 */
	public static GameType getGameTypeByPosition(final int position) {
		// mGameTypes stores ordinals, so indexing values() maps back to the enum. The position
		// must be 0 to 49.
		return GameType.values()[mGameTypes[position]];
	}

	/**
	 * Singleton {@link ImageLevelAdapter#imageLevelAdapter}
	 * 
	 * @return the instance of the adapter
	 */
	public static ImageLevelAdapter getImageLevelAdapter() {
		return imageLevelAdapter;
	}

	/**
	 * Returns the MaxItem
	 * 
	 * @return the MaxItem of the gallery elements
	 */
	public static int getMaxItem() {
		// Highest valid index, 49 for the 50 images.
		return mImageIds.length - 1;
	}

	/**
	 * Singleton
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param array
	 *            the type array
	 * @return the Singleton instance
	 */
	public static ImageLevelAdapter initImageLevelAdapter(final Context context,
			final TypedArray array, int limit) {
		// Only the first call builds the instance. Later calls ignore their arguments and leave
		// their TypedArray unrecycled.
		if (imageLevelAdapter == null) {
			imageLevelAdapter = new ImageLevelAdapter(context, array, limit);
		}
		return imageLevelAdapter;
	}

	/**
	 * Initialize all the resources
	 */
	private void initResources() {
		Resources r = mContext.getResources();
		String pkg = mContext.getPackageName();
		for (int i = 0; i < mGameTypes.length; i++) {
			// Resource names are 1-based, so index 0 looks up "image_1". getIdentifier yields 0
			// when no such drawable exists.
			mImageIds[i] = r.getIdentifier(IMAGE + (i + 1), RES_TYPE, pkg);
		}
	}

	/**
	 * Notify the parent
	 */
	private void notifyParent() {
		super.notifyDataSetChanged();
	}

	/**
	 * Shows one more item if the passed position is the last visible one and
	 * there're more images
	 * 
	 * @param position
	 */
	public static void update(final int position) {
		// Grows by one only when the last visible item is reached and more images remain. For
		// example, count 4 and position 3 gives count 5, up to a maximum of 50.
		if (position == getImageLevelAdapter().getCount() - 1 && position < mGameTypes.length - 1) {
			getImageLevelAdapter().setCount(getImageLevelAdapter().getCount() + 1);
			getImageLevelAdapter().notifyParent();
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * The default position
	 * 
	 * @return the position of the resources
	 */
	public int getDefaultPosition() {
		// The last visible item, which is the most recently unlocked one.
		return getCount() - 1;
	}

	/**
	 * Retrieves the {@link #mImageCache}
	 * 
	 * @return the ImageCache
	 * @see ImageCache
	 */
	public ImageCache getImageCache() {
		return mImageCache;
	}

	@Override
	public Object getItem(int position) {
		return mImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap b = mImageCache.getImage(position);
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(b);
		iv.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(mGalleryItemBackground);
		return iv;
	}

	/**
	 * Sets the count of the items in the adapter
	 * 
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.mCount = count;
	}

	/**
	 * The bitmap cache for the gallery
	 */
	public static class ImageCache {
		/**
		 * Keyed by resource id, not position. The SoftReference values let the garbage collector
		 * drop bitmaps under memory pressure.
		 */
		HashMap myCache = new HashMap();

		public Bitmap getImage(Integer position) {
			Bitmap bitmap = null;
			Integer cacheIndex = mImageIds[position];

			SoftReference myRef = (SoftReference) myCache.get(cacheIndex);

			if (myRef != null) {
				bitmap = (Bitmap) myRef.get();
			}

			// A missing entry or a cleared reference both lead to a fresh decode that replaces the
			// entry.
			if (bitmap == null) {
				myRef = new SoftReference(
						ImageLevelAdapter.decodeResource(cacheIndex));
				myCache.put(cacheIndex, myRef);
			}

			return (Bitmap) myRef.get();
		}
	}

}
