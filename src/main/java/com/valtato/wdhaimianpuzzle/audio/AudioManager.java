package com.valtato.wdhaimianpuzzle.audio;

import android.content.Context;
import android.media.SoundPool;

import com.valtato.wdhaimianpuzzle.audio.sound.Sound;

/**
 * Plays the sounds of the game while the music option is on.
 */
public class AudioManager {

	private static final String RES_TYPE = "raw";

	private static Context mContext;
	private static SoundPool mSoundPool;
	private static int[] mSoundIds = new int[Sound.values().length];

	/**
	 * Loads every {@link Sound} from the raw resource of its name
	 */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
		mSoundPool = new SoundPool(mSoundIds.length, android.media.AudioManager.STREAM_MUSIC, 0);
		for (Sound sound : Sound.values()) {
			int resId = mContext.getResources().getIdentifier(sound.name(), RES_TYPE,
					mContext.getPackageName());
			mSoundIds[sound.ordinal()] = mSoundPool.load(mContext, resId, 1);
		}
	}

	public static void playSound(Sound sound) {
		if (mSoundPool != null && Options.getMusic(mContext)) {
			mSoundPool.play(mSoundIds[sound.ordinal()], 1, 1, 1, 0, 1);
		}
	}

	public static void stopAudio() {
		if (mSoundPool != null) {
			mSoundPool.autoPause();
		}
	}
}
