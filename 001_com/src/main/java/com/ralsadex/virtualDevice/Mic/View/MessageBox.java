/*
 * A dialog that shows one message with an icon chosen by type: INFORMATION, WARNNING or QUESTION.
 * The constructors only store the text and icon resource. The views are inflated and filled in
 * onCreate, and setMessage also updates the visible text once they exist. Releasing Menu, Back or
 * Enter on the dialog dismisses it.
 */
package com.ralsadex.virtualDevice.Mic.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;

public class MessageBox extends Dialog {
	public static final int INFORMATION = 0;
	public static final int WARNNING = 1;
	public static final int QUESTION = 2;
	
	private TextView text;
	private String mMessage;
	private int mIcon_res;
	private String TAG = "MessageBox";
	/**
	 * Views exist only after onCreate; setMessage before show() only stores the message.
	 */
	private void initView() {
		setContentView(R.layout.message_box);
		
		text = (TextView) findViewById(R.id.text);
		text.setText(mMessage);
		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setImageResource(mIcon_res);
	}

	public MessageBox(Context context, String msg) {
		super(context, R.style.messagebox);
		mMessage = msg;
		mIcon_res = R.drawable.alert_info;
	}

	public MessageBox(Context context, String msg, int type) {
		super(context, R.style.messagebox);
		mMessage = msg;
		switch (type) {
		// default sits before INFORMATION, so any unknown type falls through to the info icon; for
		// example, type 7 gives alert_info.
		default:
		case INFORMATION:
			mIcon_res = R.drawable.alert_info;
			break;
		case WARNNING:
			mIcon_res = R.drawable.alert_asert;
			break;
		case QUESTION:
			mIcon_res = R.drawable.alert_why;
			break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate; the stored message and icon are applied here, so an earlier
		// setMessage call is reflected.
		initView();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
			Log.d(TAG, "onKeyDown dismiss");
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setMessage(String msg) {
		mMessage = msg;
		if (text != null) {
			text.setText(mMessage);
		}
	}
}
