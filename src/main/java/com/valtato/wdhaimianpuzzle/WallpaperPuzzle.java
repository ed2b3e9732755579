/*
 * Runs one puzzle screen: it builds a Panel for the current item position and game type, wires the
 * gallery, peek, next and sound buttons, and reacts to the panel's completion callback by saving
 * the item and revealing the next button. On a resume where ImageLevelAdapter does not exist yet,
 * it initializes globals, the database and audio, builds the adapter on a worker thread behind a
 * progress dialog, and starts the default puzzle when that dialog is dismissed. On other resumes
 * it keeps the position given by onNewIntent or reloads the state onPause serialized into private
 * preferences, then rebuilds the screen.
 */
package com.valtato.wdhaimianpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtato.wdhaimianpuzzle.audio.AudioManager;
import com.valtato.wdhaimianpuzzle.audio.Options;
import com.valtato.wdhaimianpuzzle.audio.sound.Sound;
import com.valtato.wdhaimianpuzzle.db.WallpaperDbManager;
import com.valtato.wdhaimianpuzzle.game.GameStatus;
import com.valtato.wdhaimianpuzzle.game.GameType;
import com.valtato.wdhaimianpuzzle.game.Panel;
import com.valtato.wdhaimianpuzzle.game.PanelListener;
import com.valtato.wdhaimianpuzzle.game.ResourceLauncher;
import com.valtato.wdhaimianpuzzle.game.SerializeUtility;
import com.valtato.wdhaimianpuzzle.utils.GlobalUtils;
import com.mygameengine.wad.AppConnect;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class WallpaperPuzzle extends Activity {
	private static final String TAG = "WallpaperPuzzle";

	/**
	 * Keys for the activity's private SharedPreferences, where every value is a string from
	 * SerializeUtility.serializeString; ITEM_POSITION also names the intent extra exchanged with
	 * WallpaperMenu.
	 */
	private static final String SHUFFLE_BITMAP = "shuffleBitmap";
	private static final String GAME_TYPE = "gameType";
	private static final String ITEM_POSITION = "itemPosition";
	private static final String GAME_STATUS = "gameStatus";

	/**
	 * Created anew by each initCreation call and null before the first one, which is why onPause
	 * checks it.
	 */
	private Panel panel;
	private GameType gameType;
	/**
	 * Zero-based index; updatePuzzleLevel shows it one-based against getMaxItem() + 1.
	 */
	private Integer itemPosition;
	private GameStatus gameStatus;
	/**
	 * Read once in onCreate; it picks the portrait or landscape slot of the cached backgrounds.
	 */
	private int mOrientation;
	private Button mNext;
	
	private Dialog peekDialog;	
	/**
	 * Its dismiss listener, set in onResume, is what starts the first puzzle after the adapter is
	 * built.
	 */
	public static ProgressDialog mProgressDialog = null;
	/**
	 * Null means a new puzzle; onResume clears it, loadPreferences may refill it, and initCreation
	 * restores it into the panel and skips the start sound when it is set.
	 */
	private List<Integer> shuffleBitmapList;
	/**
	 * Set by onNewIntent and cleared by the next onResume, so only that one resume skips
	 * loadPreferences.
	 */
	private Boolean hasIntent = false;
	/** AlerDialog on exit application */
	private AlertDialog closeDialog;
	/**
	 * Fetched in onCreate; any value other than "false" makes onCreate, goNext and onBackPressed
	 * show the pop ad.
	 */
	String wapvalue;// pop ad switch from the server config

		//默认初始化
		private void defaultInitializing() {
			// invalidate cache for images used in previous puzzle-session
			ResourceLauncher.invalidateResources();

			// set ItemPosition to default
			itemPosition = ImageLevelAdapter.getImageLevelAdapter().getDefaultPosition();

			// set GameType to default
			gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);

			// set GameStatus to default
			initGameStatus();

			// start the puzzle
			initCreation();
		}
		/**
		 * Decodes the bottom bitmap and caches it in ResourceLauncher for the current orientation
		 * only; because the check asks whether either slot is empty, the resource is decoded again
		 * on each call until both orientations have been filled.
		 */
		private Drawable getBackgroundPuzzleBottom() {

			if (ResourceLauncher.getBackgroundPuzzleBottomPortrait() == null
					|| ResourceLauncher.getBackgroundPuzzleBottomLandscape() == null) {
				Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.background_bottom);
				if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
					ResourceLauncher.setBackgroundPuzzleBottomPortrait(new BitmapDrawable(
							getResources(), background));
				} else {
					ResourceLauncher.setBackgroundPuzzleBottomLandscape(new BitmapDrawable(
							getResources(), background));
				}
			}

			Drawable backgroundDrawable;
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
				backgroundDrawable = ResourceLauncher.getBackgroundPuzzleBottomPortrait();
			} else {
				backgroundDrawable = ResourceLauncher.getBackgroundPuzzleBottomLandscape();
			}
			return backgroundDrawable;
		}
		
		/**
		 * Same caching scheme as getBackgroundPuzzleBottom, for the menu strip background.
		 */
		private Drawable getBackgroundPuzzleMenu() {

			if (ResourceLauncher.getBackgroundPuzzleMenuPortrait() == null
					|| ResourceLauncher.getBackgroundPuzzleMenuLandscape() == null) {
				Bitmap backgroundMenu = BitmapFactory.decodeResource(getResources(),
						R.drawable.background_puzzle_menu);
				if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
					ResourceLauncher.setBackgroundPuzzleMenuPortrait(new BitmapDrawable(getResources(),
							backgroundMenu));
				} else {
					ResourceLauncher.setBackgroundPuzzleMenuLandscape(new BitmapDrawable(getResources(),
							backgroundMenu));
				}

			}

			Drawable backgroundMenuDrawable;
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
				backgroundMenuDrawable = ResourceLauncher.getBackgroundPuzzleMenuPortrait();
			} else {
				backgroundMenuDrawable = ResourceLauncher.getBackgroundPuzzleMenuLandscape();
			}
			return backgroundMenuDrawable;
		}
		
		/**
		 * Advances in place only when the current item has a saved record and is not the last one;
		 * e.g. with getMaxItem() 9, a completed position 3 becomes 4 and the panel is reused,
		 * while at position 9 the gallery opens with the position as an extra.
		 */
		private void goNext() {
			if(!wapvalue.equals("false"))// show the pop ad unless disabled
			{
			AppConnect.getInstance(this).showPopAd(WallpaperPuzzle.this);
			}
			AudioManager.playSound(Sound.pressbutton);
			// updateItemPosition tests the same condition, so here it always increments.
			if (WallpaperDbManager.getItemById(itemPosition) != null
					&& ImageLevelAdapter.getMaxItem() != itemPosition) {
				
				updateItemPosition();						
				// Runs after the increment, so the button reflects the new item, which is normally
				// not completed yet and therefore hides it.
				updateNextButton();
				gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
				//reset current status
				initGameStatus();				

				updatePanel();
			} else {
				// Start the Gallery
				Intent data = new Intent();
				data.putExtra(ITEM_POSITION, itemPosition);
				GlobalUtils.startActivity(WallpaperPuzzle.this, WallpaperMenu.class,data);
			}
		}

		/**
		 * mNext must be assigned here before updateNextButton, which onComplete and goNext also
		 * call; the peek listener reads peekDialog only at click time, so initPeekDialog may run
		 * afterwards.
		 */
		private void initButtons() {
			findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Start the Gallery
					Intent data = new Intent();
					data.putExtra(ITEM_POSITION, itemPosition);
					AudioManager.playSound(Sound.pressbutton);
					GlobalUtils.startActivity(WallpaperPuzzle.this, WallpaperMenu.class,data);
				}
			});

			findViewById(R.id.peek).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AudioManager.playSound(Sound.pressbutton);
					peekDialog.show();
				}
			});

			mNext = (Button) findViewById(R.id.next);
			mNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goNext();
				}
			});

			updateNextButton();
		}

		/**
		 * Order matters: the panel gets its status before being attached, the saved shuffle is
		 * applied after it is in the layout, and initPeekDialog follows panel creation because it
		 * reads the panel's scratch image.
		 */
		private void initCreation() {
			initCloseDialog();
			initSound(WallpaperPuzzle.this);

			// Create a new panel
			PanelListener panelListener = new PanelListener() {

				@Override
				public void onComplete() {
					// play the sound when user complete the puzzle
					AudioManager.playSound(Sound.levelcompleted);
					// Save the completed item
					WallpaperDbManager.saveItem(itemPosition);
					// Update image Item
					ImageLevelAdapter.update(itemPosition);
					// Update the mNext
					updateNextButton();
					
				}

				@Override
				public void onNext() {
					goNext();
					
				}
			};

			panel = new Panel(WallpaperPuzzle.this, gameType, itemPosition);
			panel.setPanelListener(panelListener);
			// restore the current status
			panel.setGameStatus(gameStatus);

			((LinearLayout) findViewById(R.id.puzzle)).removeAllViewsInLayout();
			((LinearLayout) findViewById(R.id.puzzle)).addView(panel);

			// A non-null list comes from loadPreferences and restores the tile order of the
			// interrupted session.
			if (shuffleBitmapList != null) {
				panel.setShuffleBitmap(shuffleBitmapList);				
			}

			findViewById(R.id.bottom_bgr).setBackgroundDrawable(getBackgroundPuzzleBottom());

			LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu);
			menuLayout.setBackgroundDrawable(getBackgroundPuzzleMenu());
			menuLayout.setVisibility(View.VISIBLE);

			// init button, dialog...
			initButtons();
			initPeekDialog();			
			// update level of puzzle
			updatePuzzleLevel(WallpaperPuzzle.this, itemPosition);

			// Only a fresh puzzle plays the start sound, not one restored from preferences.
			if (shuffleBitmapList == null) {
				// play the startpuzzle sound when user start new puzzle
				AudioManager.playSound(Sound.startpuzzle);
			}
		}

		private void initGameStatus() {
			gameStatus = GameStatus.started;
		}

		/**
		 * Rebuilt after every panel change because the image is captured from panel.getScratch()
		 * once, at build time.
		 */
		private void initPeekDialog() {
			peekDialog = new Dialog(WallpaperPuzzle.this, R.style.FullHeightDialog);
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View peekDialogView = factory.inflate(R.layout.peek,
					(ViewGroup) findViewById(R.id.layout_root));

			ImageView image = (ImageView) peekDialogView.findViewById(R.id.image);
			// Tapping the image closes the dialog, since it has no buttons of its own.
			image.setImageBitmap(panel.getScratch());
			// hide dialog when user touch enter any position in dialog
			// this work as a actionButton in peek dialog
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					peekDialog.cancel();
				}
			});

			peekDialog.setContentView(peekDialogView);
		}

		/** Method to initialize Sound of Game */
		public static void initSound(final Activity activity) {
			// set the new value for music
			boolean music = Options.getMusic(activity);

			// The icon mirrors the stored music option, and each tap flips that option.
			ImageView sound = (ImageView) activity.findViewById(R.id.sound);
			setSoundView(sound, music);
			sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView sound = (ImageView) v;

					boolean music = !Options.getMusic(activity);
					Options.putMusic(activity, music);
					// Turning music off also stops any audio already playing; turning it on starts
					// nothing here.
					if (!music) {
						AudioManager.stopAudio();
					}
					setSoundView(sound, music);
					AudioManager.playSound(Sound.pressbutton);
				}
			});
		}

		/**
		 * Each key yields null when onPause never saved; if deserialization throws, the error is
		 * logged and fields assigned before the failure keep their new values while later ones
		 * keep their old values.
		 */
		private void loadPreferences() {
			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			String shuffleBitmapString = settings.getString(SHUFFLE_BITMAP, null);
			String gameTypeString = settings.getString(GAME_TYPE, null);
			String itemPositionString = settings.getString(ITEM_POSITION, null);
			String gameStatusString = settings.getString(GAME_STATUS, null);

			try {
				itemPosition = (Integer) SerializeUtility.deserializeString(itemPositionString);
				shuffleBitmapList = (Vector<Integer>) SerializeUtility
						.deserializeString(shuffleBitmapString);

				gameType = (GameType) SerializeUtility.deserializeString(gameTypeString);
				gameStatus = (GameStatus) SerializeUtility.deserializeString(gameStatusString);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		
		private static void setSoundView(ImageView sound, boolean music) {
			if (music) {
				sound.setImageResource(R.drawable.sound_on);
			} else {
				sound.setImageResource(R.drawable.sound_off);
			}
		}

		/**
		 * Increments only when the current item is saved and is not the last, so the position
		 * never passes getMaxItem().
		 */
		private void updateItemPosition() {
			if (WallpaperDbManager.getItemById(itemPosition) != null
					&& ImageLevelAdapter.getMaxItem() != itemPosition) {
				itemPosition++;
			}
		}

		/**
		 * INVISIBLE, not GONE, keeps the button's space so the menu layout does not shift.
		 */
		private void updateNextButton() {

			if (WallpaperDbManager.getItemById(itemPosition) != null
					&& ImageLevelAdapter.getMaxItem() != itemPosition) {
				mNext.setVisibility(View.VISIBLE);				
			} else {
				mNext.setVisibility(View.INVISIBLE);				
			}
		}

		/** Method to update Puzzle */
		private void updatePanel() {
			// update level of puzzle
			updatePuzzleLevel(WallpaperPuzzle.this, itemPosition);
			// reset the gameStatus
			initGameStatus();
			// The status is reset before panel.update so the new puzzle starts in the started
			// state.
			panel.setGameStatus(gameStatus);
			// start new puzzle
			panel.update(gameType, itemPosition);
			// init the peekDialog
			initPeekDialog();
		}

		/** Method to update PuzzleLevel view */
		public static void updatePuzzleLevel(Activity activity, int itemPosition) {
			// Shows a one-based level, e.g. position 4 with getMaxItem() 9 gives 5 of 10.
			CharSequence puzzleLevel = activity.getString(R.string.puzzle_level, itemPosition + 1,
					ImageLevelAdapter.getMaxItem() + 1);
			((TextView) activity.findViewById(R.id.puzzleLevel)).setText(puzzleLevel);
		}

		//Close Dialog
		public void initCloseDialog() {
			// Rebuilt on each initCreation; yes finishes the activity and no only cancels the
			// dialog.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_quit);
			builder.setIcon(R.drawable.icon);
			builder.setMessage(R.string.app_quit_text).setCancelable(true)
					.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							AudioManager.playSound(Sound.pressbutton);
							WallpaperPuzzle.this.finish();
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							AudioManager.playSound(Sound.pressbutton);
							dialog.cancel();
						}
					});
			closeDialog = builder.create();
		}

		
		/**
		 * Replaces the default finish with a confirmation; closeDialog exists only after
		 * initCreation has run.
		 */
		@Override
		public void onBackPressed() {
			closeDialog.show();
			if(!wapvalue.equals("false"))
			  {
			AppConnect.getInstance(this).showPopAd(WallpaperPuzzle.this);
			  }
		}

		/**
		 * Sets the layout and the shared background, whose bitmap is decoded once and cached
		 * statically, and initializes ads; the puzzle itself is built in onResume.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.puzzle);
			// Volume keys adjust the music stream while this screen is shown.
			setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

			// get the current Orientation
			mOrientation = GlobalUtils.getOrientation(this);

			// check is needed to generate new bitmap for background
			if (ResourceLauncher.getBackgroundMenu() == null) {
				Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.background);
				ResourceLauncher.setBackgroundMenu(new BitmapDrawable(getResources(), background));
			}

			findViewById(R.id.root).setBackgroundDrawable(ResourceLauncher
					.getBackgroundMenu());
			
			// ads
					AppConnect.getInstance("YOUR_APP_ID","google",this);
			// read the server config parameter
			AppConnect.getInstance(this).initPopAd(this);
			// A blocking call for the config value that gates every pop ad in this screen.
			wapvalue = AppConnect.getInstance(this).getConfig_Sync("wdhaimianpuzzle");
					if(!wapvalue.equals("false"))// show the pop ad unless disabled
					{
						AppConnect.getInstance(this).showPopAd(WallpaperPuzzle.this);
					}
			
		}

		/**
		 * With extras, the position is taken from the intent (getInt yields 0 when the key is
		 * absent) and the type and status are reset; hasIntent stops the following onResume from
		 * overwriting them from preferences.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				hasIntent = true;
				itemPosition = extras.getInt(ITEM_POSITION);
				// set default GameType and status
				gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
				initGameStatus();
			}
		}

		/**
		 * Saves state only when a panel exists and reports a shuffle list; the status comes from
		 * the panel, while type and position come from this activity's fields.
		 */
		@Override
		protected void onPause() {
			super.onPause();

			if (WallpaperMenu.mProgressDialog != null) {
				WallpaperMenu.mProgressDialog.dismiss();
			}

			if (panel != null) {
				List<Integer> shuffleBitmap = panel.getShuffleBitmap();
				if (shuffleBitmap != null) {

					GameStatus gameStatus = panel.getGameStatus();

					try {
						final SharedPreferences settings = getPreferences(MODE_PRIVATE);
						SharedPreferences.Editor edit = settings.edit();

						edit.putString(SHUFFLE_BITMAP, SerializeUtility.serializeString(shuffleBitmap));
						edit.putString(GAME_TYPE, SerializeUtility.serializeString(gameType));
						edit.putString(ITEM_POSITION, SerializeUtility.serializeString(itemPosition));
						edit.putString(GAME_STATUS, SerializeUtility.serializeString(gameStatus));
						// commit writes synchronously, so the values are stored before the
						// activity can be stopped.
						edit.commit();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}

		/**
		 * Clearing the list first keeps a stale shuffle from being reapplied when no saved state
		 * is loaded.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			shuffleBitmapList = null;

			// A null adapter means the shared components were never initialized in this process,
			// so they are set up before any puzzle is built.
			if (ImageLevelAdapter.getImageLevelAdapter() == null) {
				GlobalUtils.init(this);
				WallpaperDbManager.initWallpaperDbManager(this);
				AudioManager.init(this);

				// open mProgressDialog
				mProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_loading), true);
				new Thread() {
			
					@Override
					public void run() {
						try {
							// get the defaultStyle
							int[] attrs = { android.R.attr.galleryItemBackground };
							// init ImageLevelAdapter
							ImageLevelAdapter.initImageLevelAdapter(WallpaperPuzzle.this, obtainStyledAttributes(attrs),
									WallpaperDbManager.getCount());
							// Dismissing fires the listener below, which runs defaultInitializing
							// to start the first puzzle.
							mProgressDialog.dismiss();

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}

				}.start();

				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// default initializing
						defaultInitializing();
					}
				});
			} else {
				// Without a pending intent, the saved session is restored instead.
				if (hasIntent) {
					// itemPosition was already set in onNewIntent
					hasIntent = false;
				} else {
					loadPreferences();
				}
				initCreation();
			}
		}
	}
