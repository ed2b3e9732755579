/*
 * Shows a large preview of the selected puzzle image over a gallery backed by the
 * ImageLevelAdapter singleton, and launches WallpaperPuzzle for that image. The field itemPosition
 * is the state all handlers share: gallery selection changes it, and the preview, buttons, puzzle
 * launch, SD save and wallpaper dialog all read it. Saving to external storage and setting the
 * wallpaper run on background threads, and results come back through a progress dialog and toasts
 * posted to the UI thread. onCreate needs the launching intent to carry extras, since it reads
 * ITEM_POSITION from them directly.
 */
package com.valtato.wdhaimianpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtato.wdhaimianpuzzle.audio.AudioManager;
import com.valtato.wdhaimianpuzzle.audio.sound.Sound;
import com.valtato.wdhaimianpuzzle.db.WallpaperDbManager;
import com.valtato.wdhaimianpuzzle.game.ResourceLauncher;
import com.valtato.wdhaimianpuzzle.utils.GlobalUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity class which will render the selected wallpaper and the gallery of
 * images. The click operation will start the {@link WallpaperPuzzle}
 */
public class WallpaperMenu extends Activity {

	/**
	 * The {@link Intent} Extra data which stores the itemPosition
	 */
	public static final String ITEM_POSITION = "itemPosition";

	/**
	 * TAG for the Android Logger
	 */
	private static final String TAG = "WallpaperMenu";

	/**
	 * Dialog asking whether to set the wallpaper
	 */
	public static AlertDialog mWallpaperDialog;

	/**
	 * The default save SD file type
	 */
	public static String FILE_TYPE = ".png";

	/**
	 * Button which will set the selected image as wallpaper
	 */
	private Button mWallpaperButton;

	/**
	 * Button which will save the selected wallpaper to the SD
	 */
	private Button mSaveSdButton;

	/**
	 * ProgressDialog for the wallpaper loading
	 */
	public static ProgressDialog mProgressDialog;

	/**
	 * Result of saving to the SD, null while pending
	 */
	private Boolean isSaved;

	/**
	 * Element in the gallery currently selected item
	 */
	private int itemPosition = 0;

	/**
	 * View for the image
	 */
	private ImageView imageView;

	/**
	 * @return the current gallery bitmap
	 * @see ImageLevelAdapter#getBitmapByPosition(int)
	 */
	private Bitmap getImageBitmap() {
		// Goes through the adapter's soft-reference cache, so the bitmap is decoded again only if
		// it was reclaimed.
		return ImageLevelAdapter.getBitmapByPosition(itemPosition);
	}

	/**
	 * Initializes the buttons
	 */
	private void initButtons() {

		findViewById(R.id.play).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				startPuzzle();
			}
		});

		mWallpaperButton = (Button) findViewById(R.id.wallpaper);
		mWallpaperButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				AudioManager.playSound(Sound.pressbutton);
				// mWallpaperDialog is built in initCreation only when the adapter singleton
				// exists.
				mWallpaperDialog.show();
			}
		});

		mSaveSdButton = (Button) findViewById(R.id.savesd);
		mSaveSdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// null means "pending"; the waiter thread started on dismissal blocks until the
				// worker replaces it with true or false.
				isSaved = null;
				mProgressDialog = ProgressDialog.show(WallpaperMenu.this, "",
						getString(R.string.savesd_loading), true);
				// The result toast is tied to dismissal, and the worker dismisses the dialog
				// before notify. The waiter thread therefore either finds isSaved already set or
				// waits for that notify. If onPause dismisses the dialog early, the waiter still
				// waits for the real result.
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						new Thread() {
							@Override
							public void run() {
								// Both branches break after posting one toast; only an
								// InterruptedException goes round the loop to wait again.
								while (true) {
									synchronized (WallpaperMenu.this) {
										try {
											// Re-checks the condition after each wake-up, so a
											// notify that arrived before this thread took the lock
											// is not missed.
											while (isSaved == null) {
												WallpaperMenu.this.wait();
											}
											// Toasts must be shown on the UI thread, so the result
											// is posted to a Handler on the main looper.
											final Handler h = new Handler(
													WallpaperMenu.this
															.getMainLooper());
											if (isSaved) {
												h.post(new Runnable() {
													@Override
													public void run() {
														final String appName = getString(R.string.app_name);
														Toast.makeText(
																WallpaperMenu.this,
																getString(
																		R.string.savesd_saved,
																		appName),
																Toast.LENGTH_LONG)
																.show();

													}
												});
												break;
											} else {
												h.post(new Runnable() {
													@Override
													public void run() {
														Toast
																.makeText(
																		WallpaperMenu.this,
																		getText(R.string.savesd_nosaved),
																		Toast.LENGTH_LONG)
																.show();
													}
												});
												break;
											}
										} catch (InterruptedException e) {
											Log.e(TAG, e.getMessage());
										}
									}
								}
							}
						}.start();
					}});
				// Holds the activity's monitor for the whole save, so the waiter cannot read
				// isSaved until it is final and notify is reached.
				new Thread() {
					@Override
					public void run() {
						synchronized (WallpaperMenu.this) {
							try {
								AudioManager.playSound(Sound.pressbutton);
								File file = new File(Environment
										.getExternalStorageDirectory(),
										getString(R.string.app_name));
								file.mkdirs();
								// Names the file after the drawable, e.g. itemPosition 4 gives
								// image_5.png, matching the image_5 resource ImageLevelAdapter
								// loads for that position. It goes in a folder named after the app
								// on external storage.
								File f = new File(file, ImageLevelAdapter.IMAGE
										+ (itemPosition + 1) + FILE_TYPE);
								Bitmap b = ImageLevelAdapter
										.getBitmapByPosition(itemPosition);
								try {
									FileOutputStream out = new FileOutputStream(
											f);
									try {
										// The boolean from compress is autoboxed into isSaved. A
										// stream or I/O exception instead sets false below.
										isSaved = b.compress(Bitmap.CompressFormat.PNG, 100,
												out);
										out.flush();
									} finally {
										out.close();
									}
								} catch (Exception e) {
									isSaved = false;
									Log.e(TAG, e.getMessage());
								}
								// Dismissal happens before notify while the monitor is held. The
								// waiter it starts blocks on the lock until this block exits.
								mProgressDialog.dismiss();
								WallpaperMenu.this.notify();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
					}
				}.start();
			}
		});
	}

	/**
	 * This method initialize some of the view elements
	 * 
	 */
	private void initCreation() {
		imageView = (ImageView) findViewById(R.id.image);
		ImageLevelAdapter galleryAdapter = ImageLevelAdapter
				.getImageLevelAdapter();
		// Sets the puzzle level for the starting position; later changes go through
		// onItemSelected.
		WallpaperPuzzle.updatePuzzleLevel(WallpaperMenu.this, itemPosition);
		initButtons();

		// Without an initialised adapter singleton, the preview, dialog and gallery are left
		// unset.
		if (galleryAdapter != null) {
			initWallpaperDialog();

			if (galleryAdapter.getCount() != 0) {

				imageView.setImageBitmap(getImageBitmap());
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(final View v) {
						startPuzzle();
					}
				});
			}

			final Gallery gallery = (Gallery) findViewById(R.id.gallery);
			gallery.setAdapter(galleryAdapter);
			// Starts the gallery on the position passed in by the intent or restored state.
			gallery.setSelection(itemPosition);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> adapterView,
						final View view, final int selectedPosition,
						final long id) {
					// A tap on a different item only moves the selection, which onItemSelected
					// handles; a second tap on the now-selected item starts the puzzle.
					if (selectedPosition == WallpaperMenu.this.itemPosition) {
						startPuzzle();
					}
				}
			});

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> adapterView,
						final View view, final int selectedPosition,
						final long id) {

					// Runs on every selection event, including re-selection of the current
					// position, before the comparison below.
					ResourceLauncher.invalidateResources();

					// Work is skipped when the position is unchanged, so a repeated event does not
					// reload the preview or level.
					if (selectedPosition != WallpaperMenu.this.itemPosition) {
						WallpaperMenu.this.itemPosition = selectedPosition;
						imageView.setImageBitmap(getImageBitmap());
						WallpaperPuzzle.updatePuzzleLevel(
								WallpaperMenu.this,
								WallpaperMenu.this.itemPosition);
						updateButtons();
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> adapterView) {

				}
			});
		}
	}

	/**
	 * This method starts the Puzzle Activity for the current item position
	 */
	private void startPuzzle() {
		AudioManager.playSound(Sound.pressbutton);
		ResourceLauncher.invalidateResources();
		final Intent intent = new Intent();
		// WallpaperPuzzle receives the gallery position under ITEM_POSITION, the same key this
		// activity reads on creation.
		intent.putExtra(ITEM_POSITION, itemPosition);
		GlobalUtils.startActivity(this, WallpaperPuzzle.class, intent);
	}

	/**
	 * Update the buttons visibility when the item changed in the gallery
	 */
	private void updateButtons() {
		// Both buttons are shown only when the database lookup returns a record for the current
		// position.
		if (WallpaperDbManager.getItemById(itemPosition) != null) {
			mWallpaperButton.setVisibility(View.VISIBLE);
			mSaveSdButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the buttons' layout space, so the screen does not shift between
			// items.
			mWallpaperButton.setVisibility(View.INVISIBLE);
			mSaveSdButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * creates the wallpaperDialog, asking if wants to set the image or just
	 * cancel the dialog. In the case of "Yes" the wallpaper will be set in a
	 * background thread
	 */
	public void initWallpaperDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wallpaper_choose_set);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.wallpaper_dialog).setCancelable(true)
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								AudioManager.playSound(Sound.pressbutton);

								// The bitmap is taken on the UI thread before the worker starts,
								// so a later selection change does not alter the image being set.
								final Bitmap b = ImageLevelAdapter
										.getBitmapByPosition(itemPosition);

								mProgressDialog = ProgressDialog
										.show(
												WallpaperMenu.this,
												"", getString(R.string.wallpaper_loading),
												true);

								dialog.dismiss();

								// The background step does nothing. The task exists only so
								// onPostExecute can dismiss the dialog and show the success toast
								// on the UI thread.
								final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(
											final Void... params) {
										return null;
									}

									@Override
									protected void onPostExecute(
											final Void result) {
										// If the dialog is no longer showing, for example after
										// onPause dismissed it, the success toast is skipped.
										if (mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
											Toast
													.makeText(
															WallpaperMenu.this,
															getString(R.string.wallpaper_set),
															Toast.LENGTH_SHORT)
													.show();
										}
									}
								};

								new Thread() {
									@Override
									public void run() {
										try {
											// Context.setWallpaper may block, so it runs off the
											// UI thread.
											getApplicationContext()
													.setWallpaper(b);
											asyncTask.execute();
										} catch (Exception e) {
											Log.e(TAG, e.getMessage());
											// Failure handling touches the dialog and a toast,
											// which must happen on the UI thread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mProgressDialog.dismiss();
													Toast.makeText(WallpaperMenu.this,
															getString(R.string.wallpaper_notset),
															Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}.start();
							}
						}).setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AudioManager.playSound(Sound.pressbutton);
								dialog.cancel();
							}
						});

		// Kept in a static field and shown by the wallpaper button; it is rebuilt each time
		// initCreation runs.
		mWallpaperDialog = builder.create();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.menu);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		GlobalUtils.init(this);
		// The decoded background is cached in ResourceLauncher, so later menu instances reuse it
		// instead of decoding again.
		if (ResourceLauncher.getBackgroundMenu() == null) {
			final Bitmap back = BitmapFactory.decodeResource(getResources(),
					R.drawable.background);
			ResourceLauncher.setBackgroundMenu(new BitmapDrawable(
					getResources(), back));
		}
		findViewById(R.id.root).setBackgroundDrawable(ResourceLauncher.getBackgroundMenu());
		// getInt returns 0 if the key is absent, so a missing position opens the first image.
		itemPosition = getIntent().getExtras().getInt(ITEM_POSITION);
		initCreation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a dialog that was actually shown is dismissed. A save in progress still reports its
		// result through the waiter thread.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the position stored by onSaveInstanceState and refreshes the preview if it is
		// already bound.
		this.itemPosition = (Integer) savedInstanceState.get(ITEM_POSITION);
		if (imageView != null) {
			imageView.setImageBitmap(getImageBitmap());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initCreation never calls updateButtons, so this sets the buttons' initial visibility. It
		// is repeated on every resume.
		updateButtons();
		WallpaperPuzzle.initSound(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the selection across recreation; onRestoreInstanceState reads it back under the
		// same key.
		outState.putInt(ITEM_POSITION, itemPosition);
	}

}
