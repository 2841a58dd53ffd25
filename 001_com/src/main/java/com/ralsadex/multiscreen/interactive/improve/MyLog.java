package com.ralsadex.multiscreen.interactive.improve;

import android.util.Log;

/**
 * The app's log: hands each line on to android.util.Log.
 */
public class MyLog {

	/**
	 * Only v and d exist; each hands the line to the same Log level unchanged.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
