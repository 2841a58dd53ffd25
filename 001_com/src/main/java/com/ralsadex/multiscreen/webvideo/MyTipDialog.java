/*
 * Dialog that shows one line of text and can close itself after a delay. CreateDialog stores the
 * text and a time in milliseconds, and onCreate inflates the layout and sets the text. show posts
 * a delayed message whose handler dismisses the dialog, but only if the owning activity is not
 * finishing and the dialog is still showing.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;

public class MyTipDialog extends Dialog {

	private final String TAG = "MyTipDialog";
	private LinearLayout ll_TipDialog;
	private TextView tipDialogText;
	private String mText;
	/**
	 * Zero keeps the dialog open until it is dismissed elsewhere; 3000 closes it about three
	 * seconds after show.
	 */
	private int mTime = 0;
	private Activity mActivity;

	public static MyTipDialog CreateDialog(Activity activity, String text,
			int mTime) {
		MyTipDialog tipDialog = new MyTipDialog(activity);
		tipDialog.mTime = mTime;
		tipDialog.mText = text;
		return tipDialog;
	}

	public MyTipDialog(Context context) {
		super(context, R.style.Mytipdialog);
		// Only this constructor records the activity, and its cast requires an Activity context.
		// The other constructors leave mActivity null, so their dialogs never close by themselves.
		mActivity = (Activity) context;
	}

	public MyTipDialog(Context context, int theme) {
		super(context, R.style.Mytipdialog);
	}

	protected MyTipDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init_data() {
		this.tipDialogText.setText(mText);
	}

	private void init_view() {
		ll_TipDialog = (LinearLayout) findViewById(R.id.ll_tip_dialog);
		tipDialogText = (TextView) findViewById(R.id.my_tip_dialog_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msi_my_tip_dialog);
		Log.v(TAG, "onCreate");
		init_view();
		init_data();
	}

	public void show() {
		super.show();
		if (mTime != 0) {
			Message msg = mHandler.obtainMessage();

			mHandler.sendMessageDelayed(msg, mTime);
		}
	}

	// Dismisses the dialog once the display time has elapsed
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The handler runs on the looper of the thread that built the dialog. These checks
			// skip the dismiss when the activity is going away or the dialog is already closed.
			if (mActivity != null && !mActivity.isFinishing()) {
				if (MyTipDialog.this.isShowing()) {
					MyTipDialog.this.dismiss();
				}
			}

		}
	};

}
