/*
 * Dialog with a dimmed background that hosts a MyProgressBar spinner. The static factories build a
 * new dialog, keep it in tcl_label and set a 0.7 dim behind its window. width and height are
 * static, so every instance passes the last size set to its spinner on each show. The spinner is
 * created in onCreate, which the first show triggers, so hide and dismiss must not be called
 * before a first show.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.interactive.improve.R;

public class MyProgressBarDLable extends Dialog {
	/**
	 * Defaults used when no size is given; a factory called with a size changes them for later
	 * dialogs too.
	 */
	private static int width = 1280;
	private static int height = 720;

	private final String TAG = MyProgressBarDLable.class.getName();
	private MyProgressBar myProgressBar;
	private boolean isShow = false;
	private LinearLayout llt_myprogressbar;

	private Context mContext;

	public static MyProgressBarDLable makeTCLDLabel(Context context) {
		tcl_label = new MyProgressBarDLable(context);
		setBackgroundWindow();
		return tcl_label;
	}

	public static MyProgressBarDLable makeTCLDLabel(Context content, int width,
			int height) {
		MyProgressBarDLable.setWidth(width);
		MyProgressBarDLable.setHeight(height);
		tcl_label = new MyProgressBarDLable(content);
		setBackgroundWindow();
		return tcl_label;
	}

	private static void setBackgroundWindow() {
		Window window = tcl_label.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.7f;
		window.setAttributes(lp);
	}

	public static void setHeight(int hight) {
		MyProgressBarDLable.height = hight;
	}

	/**
	 * Latest dialog made by a factory; setBackgroundWindow works on it.
	 */
	private static MyProgressBarDLable tcl_label;

	public static void setWidth(int width) {
		MyProgressBarDLable.width = width;
	}

	public void dismiss() {
		super.dismiss();
		this.myProgressBar.hide();
	}

	@Override
	public void hide() {
		super.hide();
		this.myProgressBar.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.myProgressBar = new MyProgressBar(this.mContext);
		setContentView(R.layout.myprogressbar_dlable);
		llt_myprogressbar = (LinearLayout) findViewById(R.id.llt_myprogressbar);

	}

	public void show() {
		// The first super.show runs onCreate, which creates myProgressBar before it is sized
		// below.
		super.show();
		this.myProgressBar.setWidthAndHeight(width, height);
		// The spinner is added to the layout only once, because adding a view that already has a
		// parent throws.
		if (isShow == false) {
			llt_myprogressbar.addView(myProgressBar);
			isShow = true;
		}
		this.myProgressBar.show();
	}

	public MyProgressBarDLable(Context context) {
		super(context, R.style.MyProgressBar);
		this.mContext = context;
	}

}
