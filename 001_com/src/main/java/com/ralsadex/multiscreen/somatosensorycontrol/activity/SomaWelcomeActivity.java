/*
 * Works as the entry screen. It reads an entry counter from the private "SomatosensoryControl"
 * preferences, opens the help screen while the counter is below 3 and the tab screen otherwise,
 * then saves the counter plus one. Like the help screen, it finishes itself in onStop.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralsadex.multiscreen.interactive.improve.R;

/**
 * Shows the help screen on the first three entries, afterwards opens the tabs
 * directly.
 */
public class SomaWelcomeActivity extends Activity {
	/**
	 * Holds the entry count read from preferences in onCreate, which is then incremented and
	 * written back.
	 */
	private int number = 0;
	private SharedPreferences entrances = null;

	private void getNumOfEntrances() {
		entrances = getSharedPreferences("SomatosensoryControl",
				Context.MODE_PRIVATE);
		number = entrances.getInt("number", 0);
	}

	private void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.somawelcome);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		getNumOfEntrances();
		// Stored counts 0, 1 and 2 lead to help, so the help screen appears on the first three
		// launches; the fourth launch reads 3 and goes straight to the tabs.
		if (number < 3) {
			startHelpScreenActivity();
		} else {
			startSomaTabActivity();
		}
		// Incremented on every launch, including those past the threshold, so the stored value
		// keeps growing.
		number++;
		recordNumOfEntrances(entrances);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	private void recordNumOfEntrances(SharedPreferences entrances) {
		SharedPreferences.Editor editor = entrances.edit();
		editor.putInt("number", number);
		// commit writes synchronously, so the new count is saved before onCreate returns.
		editor.commit();
	}

	private void startHelpScreenActivity() {
		Intent helpScreenActivity = new Intent();
		helpScreenActivity.setClass(SomaWelcomeActivity.this,
				SomaHelpScreenActivity.class);
		startActivity(helpScreenActivity);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void startSomaTabActivity() {
		Intent somaTabIntent = new Intent();
		somaTabIntent.setClass(SomaWelcomeActivity.this, SomaTabActivity.class);
		startActivity(somaTabIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
