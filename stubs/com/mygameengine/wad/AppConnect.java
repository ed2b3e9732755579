/*
 * Stand-in for the AppConnect ad SDK, which can't be had here: only the members
 * that the app calls. It shows no ads: getConfig_Sync answers "true", so the app
 * takes its pop ad path, and showPopAd only logs.
 */
package com.mygameengine.wad;

import android.content.Context;
import android.util.Log;

public class AppConnect {

	private static final String TAG = "AppConnect";

	private static AppConnect mInstance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppConnect();
		}
		return mInstance;
	}

	public String getConfig_Sync(String key) {
		return "true";
	}

	public void initPopAd(Context context) {
	}

	public void showPopAd(Context context) {
		Log.i(TAG, "pop ad shown");
	}
}
