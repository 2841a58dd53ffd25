package com.ralsadex.multiscreen.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.main;

/**
 * The guide's pages; the button on the last one leads on to main, which the splash leaves to the
 * guide on the first run, and back to the running main when the menu opened the guide.
 */
public class WhatsNewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.startBtn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(WhatsNewActivity.this, main.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running main and drops what sits above it, so
				// leaving the guide returns to main instead of stacking a second one.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				// Finished so that Back from main does not reopen the guide.
				finish();
			}
		});
	}
}
