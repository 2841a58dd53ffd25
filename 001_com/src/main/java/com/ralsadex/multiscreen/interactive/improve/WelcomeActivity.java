/*
 * Splash screen that shows the app's version name and, one second later, picks the next screen
 * from a flag in the "firstload" shared preferences. When the flag is missing it stores "false"
 * and opens WhatsNewActivity; when it is "false" it opens main; either way the splash then
 * finishes itself. onConfigurationChanged reloads the same layout and version text.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;

public class WelcomeActivity extends Activity

{
	String VersionCode;
	TextView versionCode;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// On first launch the key is absent, so this is null; the flag is written before the
			// next screen starts, so the following launch reads "false" and goes to main. Any
			// other stored value starts nothing and only finishes.
			if (GetLoadInfoFromFile() == null) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), WhatsNewActivity.class);
				SaveLoadInfoToFile("false");
				startActivity(it);
			} else if (GetLoadInfoFromFile().equals("false")) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), main.class);
				startActivity(it);
			}
			finish();
		}
	};

	private void startCustomService() {
		Intent intent = new Intent("com.ralsadex.multiscreen.interactive.improve.MainService");
		intent.putExtra("operation", 100);
		startService(intent);
	}

	/*---------------------- 首次登陆标志 ----------------------------------*/
	/**
	 * 获取加载标志
	 */
	public String GetLoadInfoFromFile() {
		String isfirstload = getSharedPreferences("firstload", Context.MODE_PRIVATE).getString("isfirstload", null);
		return isfirstload;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches do the same work: setContentView discards the old views, so the TextView
		// must be found again and its text rebuilt from the VersionCode field.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
			setContentView(R.layout.cover);
			versionCode = (TextView) findViewById(R.id.versionCode);
			versionCode.setText(new StringBuilder(String.valueOf(getString(R.string.versionCode))).append(VersionCode)
					.toString());
		} else {
			Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
			setContentView(R.layout.cover);
			versionCode = (TextView) findViewById(R.id.versionCode);
			versionCode.setText(new StringBuilder(String.valueOf(getString(R.string.versionCode))).append(VersionCode)
					.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover);
		versionCode = (TextView) findViewById(R.id.versionCode);
		PackageManager pm = getPackageManager();
		try {
			// If the lookup fails VersionCode stays null, and StringBuilder then appends the text
			// "null" to the label.
			VersionCode = pm.getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode.setText(new StringBuilder(String.valueOf(getString(R.string.versionCode))).append(VersionCode)
				.toString());

		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the runnable runs there after 1000 ms.
		handler.postDelayed(runnable, 1000);
	}

	public boolean SaveLoadInfoToFile(String isfirstload) {
		SharedPreferences userInfo = getSharedPreferences("firstload", Context.MODE_PRIVATE);
		// commit() writes synchronously; its result is ignored and true is always returned.
		userInfo.edit().putString("isfirstload", isfirstload).commit();

		return true;
	}

}
