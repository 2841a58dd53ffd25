/*
 * Shows a two-page swipeable help screen under a custom title bar. The skip button opens
 * SomaTabActivity. As the user scrolls, the two indicator dots swap between their selected and
 * unselected images to mark page 0 or page 1. The activity finishes itself whenever it stops, so
 * it does not stay on the back stack once the user moves on.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.ScrollLayout;

/**
 * Show help pages of <b>somatosensory control</b> during the user's first
 * three entries into <b>somatosensory control</b>.
 */
public class SomaHelpScreenActivity extends Activity {
	private Button skip = null;
	private ScrollLayout flipper = null;
	private ImageView docFir = null;
	private ImageView docSec = null;

	/**
	 * Initialize UI
	 */
	private void initUI() {
		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt works only after the content is set, so these three calls must stay in
		// this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.somahelpscreen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.soma_title);
		skip = (Button) findViewById(R.id.soma_skip1);
		flipper = (ScrollLayout) findViewById(R.id.soma_flipper);
		docFir = (ImageView) findViewById(R.id.soma_doc1);
		docSec = (ImageView) findViewById(R.id.soma_doc2);
		// Opens on the first page; the dots are not set here, so their first state comes from the
		// layout.
		flipper.setDefaultScreen(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	/**
	 * Set listener to control UI elements
	 */
	private void setListener() {
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSomatosensoryControlActivity();
			}
		});

		flipper.setOnScrollToScreen(new ScrollLayout.OnScrollToScreenListener() {

			@Override
			public void doAction(int WhichScreen) {
				// Only screens 0 and 1 change the dots; any other index leaves them as they were.
				if (WhichScreen == 0) {
					docFir.setImageResource(R.drawable.soma_point_slected);
					docSec.setImageResource(R.drawable.soma_point_not_slected);
				} else if (WhichScreen == 1) {
					docFir.setImageResource(R.drawable.soma_point_not_slected);
					docSec.setImageResource(R.drawable.soma_point_slected);
				}
			}
		});
	}

	/**
	 * Start <b>somatosensory control</b> activity
	 */
	private void startSomatosensoryControlActivity() {
		Intent somaTabIntent = new Intent();
		somaTabIntent.setClass(SomaHelpScreenActivity.this, SomaTabActivity.class);
		startActivity(somaTabIntent);
		// Swaps the default transition for the slide animations; this activity is finished later
		// by onStop, not here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
