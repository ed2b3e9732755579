package com.valtato.wdhaimianpuzzle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Display and navigation helpers shared by the activities.
 */
public class GlobalUtils {

	/**
	 * The logical density of the display
	 */
	private static float mDensity = 1;

	public static void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @return the pixels of the passed density-independent pixels
	 */
	public static int convertDip(int dip) {
		return (int) (dip * mDensity + 0.5f);
	}

	/**
	 * @return the orientation of the configuration, 1 for portrait
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Starts the activity with the data, bringing back the running one if any:
	 * it receives the data in onNewIntent
	 */
	public static void startActivity(Activity activity, Class<?> activityClass,
			Intent data) {
		data.setClass(activity, activityClass);
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(data);
	}
}
