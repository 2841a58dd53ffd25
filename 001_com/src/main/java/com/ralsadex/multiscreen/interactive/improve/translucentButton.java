package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * main's menu over a translucent window: each entry finishes it with its result code, which main's
 * onActivityResult turns into connect (1), about (2), exit (3) or the guide (4).
 */
public class translucentButton extends Activity implements View.OnClickListener {
	private static final int[] MENU_IDS = { R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translucent_button);
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				// Result codes 1 to 4 follow MENU_IDS order, so reordering the array changes what
				// main does.
				setResult(i + 1);
			}
		}
		finish();
	}
}
